/*
 * Shows and submits the user's real-name verification: name, ID card number and a card photo.
 * initView fetches any saved record with request code 2. That record fills the fields, loads the
 * photo and decides whether the meattentions notice is visible. A photo picked through
 * PhotoSelActivity is shrunk and kept in file. submit posts the two fields with that file under
 * request code 1, and a successful submit closes the screen.
 */
package com.obritor.geren;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.Me_ShiMing;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

@ViewInject(R.layout.ui_me_shiming)
public class Me_ShimingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.meattentions)
    LinearLayout meattentions;
    @ViewInject(R.id.card)
    EditText card;
    @ViewInject(R.id.realname)
    EditText realname;
    @ViewInject(value = R.id.head_img, click = "head_img")
    ImageView head_img;
    @ViewInject(value = R.id.submit, click = "submit")
    Button submit;
    @ViewInject(value = R.id.tv_buchong, click = "tv_buchong")
    TextView tv_buchong;
    /**
     * Set only by a successful fetch. While it is null, submit sends no is_edit flag.
     */
    Me_ShiMing me_ShiMing;
    /**
     * Null until a photo is picked. After that it holds the compressed image that submit uploads.
     */
    File file;

    @Override
    public void initView() {
        setTitle("实名认证");
        getDATA();
    }

    public void head_img(View view) {
        Intent intent = new Intent(that, PhotoSelActivity.class);
        // 1024 is the request code onActivityResult checks before reading the picked path.
        startActivityForResult(intent, 1024);
    }

    public void tv_buchong(View view) {
        finish();
    }

    public void getDATA() {
        UiUtils.showLoadDialog(that);
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GETGETREAL);
        action.setRequestCode(2);
        action.setTypeToken(new TypeToken<Me_ShiMing>() {
        });
        requestAsynPost(action);
    }

    public void submit() {
        UiUtils.showLoadDialog(that);
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GETREAL);
        action.put("card", card.getText().toString());
        action.put("realname", realname.getText().toString());
        action.put("card_img", file);
        // A non-null record means the fetch in initView succeeded, so the post is marked as an
        // edit of existing data.
        if (me_ShiMing != null) {
            action.put("is_edit", 1);
        }
        action.setRequestCode(1);
        requestAsynPost(action);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {

        switch (requestCode) {
            case 1:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    // The server message is shown for both outcomes, but the screen closes only on
                    // status 1.
                    that.finish();
                }
                break;

            case 2:
                if (bean.status == 1) {
                    me_ShiMing = (Me_ShiMing) bean.Data();
                    ImageLoader.getInstance().displayImage(me_ShiMing.card_img, head_img,
                            ImageLoadOptions.getExactlyOption_F());

                    card.setText(me_ShiMing.card);
                    realname.setText(me_ShiMing.realname);

                    // Only the exact strings 0 and 1 change visibility. Any other value leaves the
                    // notice as it was.
                    if (me_ShiMing.complate_data.equals("0")) {
                        meattentions.setVisibility(View.VISIBLE);
                    } else if (me_ShiMing.complate_data.equals("1")) {
                        meattentions.setVisibility(View.GONE);
                    }
                }

                break;

            default:
                break;
        }

        super.nofityUpdate(requestCode, bean);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_shiming:
                Intent intent = new Intent(that, Me_homepageActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen image path in the result extra.
            file = new File(data.getStringExtra("result"));
            head_img.setImageBitmap(UiUtils.getImageThumbnail(
                    file.toString(), 480, 480));
            // The preview above uses one 480 by 480 thumbnail. A second thumbnail of the same path
            // is compressed to the same absolute path, and the returned file replaces the field.
            file = UiUtils.compressImg(UiUtils.getImageThumbnail(
                    file.toString(), 480, 480), file.getAbsolutePath());
        }
    }

}
