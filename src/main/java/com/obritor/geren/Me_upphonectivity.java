/*
 * Changes the account's phone number. The current number comes from the stored login info, and the
 * user enters a new number and an SMS code. The button sends a captcha request for the new number,
 * and a successful request-code-2 reply starts a 60-second countdown on that button. Save posts
 * the old number, new number and code as request code 1. A successful reply replaces the stored
 * LoginInfo with the returned one and closes the screen.
 */
package com.obritor.geren;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.ApiHelp;
import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.LoginInfo;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;

public class Me_upphonectivity extends BaseActivity
        implements View.OnClickListener{
    @ViewInject(R.id.rightText)
    TextView rightText;
    @ViewInject(R.id.oldphone)
    EditText oldphone;
    @ViewInject(R.id.newphone)
    EditText newphone;
    @ViewInject(value = R.id.huoquyzm,
            click = "onClick")
    Button huoquyzm;
    @ViewInject(R.id.yzm)
    EditText yzm;

    String code = "";
    Handler handler = new Handler();
    /**
     * Seconds left in the captcha countdown; it is reset to 60 when the countdown ends.
     */
    private int count = 60; //初始化count

    /**
     * Each tick decrements count, shows it and reposts itself one second later. Starting from 60,
     * the button reads 59 down to 0, and on the tick after 0 it becomes clickable again with count
     * back at 60.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (count > 0) {
                huoquyzm.setClickable(false);
                count--;
                huoquyzm.setText("剩余" + count + "秒");
                handler.postDelayed(this, 1000);
            } else if (count == 0) {
                huoquyzm.setText("获取验证码");
                huoquyzm.setClickable(true);
                count = 60;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_me_phone);
        super.onCreate(savedInstanceState);
        setTitle("修改手机号");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");
        // The old number is shown read-only and is sent as rmobile on save.
        oldphone.setText(Config.getLoginInfo().getMobile());
        oldphone.setFocusable(false);
        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePhone();
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.huoquyzm:
                getCaptcha();
                break;
        }
    }

    /**
     * Rejects only an exactly empty field and does no other format check before the captcha
     * request.
     */
    private void getCaptcha() {
        if (!newphone.getText().toString().equals("")) {
            UiUtils.showLoadDialog(that);
            ApiHelp.captcha(that,newphone.getText().toString());
        } else {
            UiUtils.shortM("请填写手机号");
        }


    }


    /**
     * No local validation is done. The new number and code go to the server as typed, and the
     * LoginInfo type token makes the reply's data parse as that class.
     */
    private void updatePhone() {

        UiUtils.showLoadDialog(that);
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.ADD_MOBILE);
        action.setRequestCode(1);
        action.put("id", Config.getLoginInfo().getId());
        action.put("rmobile", oldphone.getText().toString());
        action.put("mobile", newphone.getText().toString());
        action.put("code", yzm.getText().toString());
        action.setTypeToken(new TypeToken<LoginInfo>() {
        });
        requestAsynPost(action);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the countdown no longer touches the button after the screen is
        // destroyed.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    LoginInfo info = (LoginInfo) bean.Data();
                    Config.putLoginInfo(info);
                    finish();
                }
                break;
            case 2:
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    // A delay of 0 runs the first tick right away, so the button is disabled as
                    // soon as the captcha reply succeeds.
                    handler.postDelayed(runnable, 0);
                }
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }
}
