/*
 * Collects feedback text plus up to six screenshots and posts them as one request. The image
 * widget is bound to this activity so picked images come back through onActivityResult with code
 * 153 and are added to it. On submit, the text and the widget's current files are sent together. A
 * successful reply closes the screen, while a failed one leaves it open with the server message
 * shown.
 */
package com.obritor.geren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.EditTextWrapper;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.widget.MultiImageUploadView;

import java.io.File;

public class Me_yijianfkActivity extends BaseActivity {

    @ViewInject(R.id.content)
    EditText content;
    @ViewInject(R.id.submit)
    Button submit;
    @ViewInject(R.id.img_upload)
    MultiImageUploadView img_upload;
    @ViewInject(R.id.tv_limitText)
    TextView tv_limitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_me_yijianfk);
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        img_upload.attachActivity(that);
        // The image widget accepts at most 6 pictures.
        img_upload.setMaxSelection(6);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yijian();
            }
        });
        // Binds the content field to tv_limitText with a limit of 200.
        EditTextWrapper.wrap(content, tv_limitText, 200);
    }

    /**
     * Builds the request from whatever is in the widget at tap time. An empty file list gives a
     * zero-length array, and the text is not checked here.
     */
    public void yijian() {
        // The array is sized to the list, so toArray fills this array instead of allocating
        // another.
        File[] files = new File[img_upload.getFiles().size()];
        files = img_upload.getFiles().toArray(files);
        UiUtils.showLoadDialog(that);
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.FEEDBACK);
        action.put("content", content.getText().toString());
        action.put("screenshot_img", files);
        action.setRequestCode(1);
        requestAsynPost(action);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    finish();
                }
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK return at once and never reach the base class handler.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 153 carries a picked image, which is handed to the upload widget.
                case 153:
                    img_upload.addImg(data);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
