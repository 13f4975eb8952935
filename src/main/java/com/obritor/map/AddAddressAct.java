/*
 * Lets the user edit a place name and a detailed address and returns both to the caller. Both
 * fields are prefilled from the launching intent's TAG_NAME and TAG_ADDRESS extras. Saving checks
 * that neither field is empty, writes the values back into that same intent and finishes with
 * RESULT_OK. Leaving any other way keeps the RESULT_CANCELED set during setup.
 */
package com.obritor.map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.EditTextWrapper;
import com.obritor.base.StringUtils;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;

@ViewInject(R.layout.address_add)
public class AddAddressAct extends BaseActivity {

    public static final String TAG_NAME = "TAG_NAME";
    public static final String TAG_ADDRESS="TAG_ADDRESS";
    @ViewInject(R.id.editName)
    private EditText editName;
    @ViewInject(R.id.editDetailName)
    private EditText editDetailName;
    @ViewInject(R.id.txtNumber)
    private TextView txtNumber;
    @ViewInject(R.id.rightText)
    private TextView txtRight;

    @Click(R.id.btn_goback)
    public void goback(final View view) {
        finish();
    }

    @Click(R.id.btnSave)
    public void btnSave(View view) {
        String name = editName.getText().toString();
        String address=editDetailName.getText().toString();
        // The name is checked first, so when both fields are empty only the name prompt appears.
        if (StringUtils.isEmpty(name)) {
            ToastUtils.toastLong("请输入地点名称");
        } else if(StringUtils.isEmpty(address)){
            ToastUtils.toastShort("请输入详细地址");
        }else {
            // The launching intent is reused, so any other extras it carried go back to the caller
            // along with the two new values.
            Intent intent = getIntent();
            intent.putExtra(TAG_NAME, name);
            intent.putExtra(TAG_ADDRESS, address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        initTitleBar();
        // Set before any user action, so finishing through goback or the back key reports a cancel
        // unless btnSave has replaced it.
        setResult(Activity.RESULT_CANCELED);
        EditTextWrapper.wrap(editDetailName, txtNumber, 50);
        initData();
    }

    private void initData() {
        String name = getIntent().getStringExtra(TAG_NAME);
        String address = getIntent().getStringExtra(TAG_ADDRESS);
        editName.setText(StringUtils.ifNull(name));
        editDetailName.setText(StringUtils.ifNull(address));
    }

    private void initTitleBar() {
        setTitle("添加地址");
        // The right-hand title text only shows a save label here; the save itself is bound to
        // btnSave.
        txtRight.setVisibility(View.VISIBLE);
        txtRight.setText("保存");
    }
}
