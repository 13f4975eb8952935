/*
 * Binds a mobile number to the logged-in account. The user first requests a verification code for
 * the typed number, then saves the number, the code and the password through the header's right
 * action. Both replies come back through nofityUpdate, which tells them apart by request code. A
 * successful bind replaces the stored login and closes the screen. A successful code request
 * starts a countdown on the main-thread handler, which keeps the code button disabled for sixty
 * seconds; onDestroy cancels it.
 */
package com.obritor.geren;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class Me_addphonectivity extends BaseActivity implements
        View.OnClickListener {
    @ViewInject(R.id.rightText)
    TextView rightText;// 保存
    @ViewInject(R.id.phone)
    EditText phone;// 手机号
    @ViewInject(R.id.yzm)
    EditText yzm;// 验证码
    @ViewInject(R.id.password)
    EditText password;// 密码
    @ViewInject(click = "onClick", value = R.id.huoquyzm)
    Button huoquyzm;// 获取验证码

    String code = "";
    Handler handler = new Handler();
    /**
     * Seconds left on the resend countdown; 60 means idle, and the runnable puts it back to 60
     * when the countdown ends.
     */
    private int count = 60;
    /**
     * Reposts itself every second while count is positive. The first run turns 60 into 59 and
     * shows it, so after sixty runs count is 0; the next run, about a minute after the start,
     * re-enables the button and resets count.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (count > 0) {
                huoquyzm.setClickable(false);
                count = count - 1;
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
        setContentView(R.layout.ui_me_addphone);
        super.onCreate(savedInstanceState);
        setTitle("绑定手机号");

        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");

        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhone();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.huoquyzm:// 获取验证码
                getCaptcha();
                break;
            default:
                break;
        }
    }

    private void getCaptcha() {
        // An empty number is rejected with a toast before any dialog or request starts.
        if (!phone.getText().toString().equals("")) {
            UiUtils.showLoadDialog(that);
            com.obritor.base.ApiHelp.captcha(that, phone.getText().toString());
        } else {
            UiUtils.shortM("请填写手机号");
        }
    }

    private void addPhone() {
        UiUtils.showLoadDialog(that);
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.ADD_MOBILE);
        // Request code 1 routes the reply to the bind branch of nofityUpdate.
        action.setRequestCode(1);
        action.put("id", Config.getLoginInfo().getId());
        action.put("mobile", phone.getText().toString());
        action.put("password", password.getText().toString());
        action.put("code", yzm.getText().toString());
        action.put("type", "1");
        // The reply is parsed as LoginInfo so that it can replace the stored login.
        action.setTypeToken(new TypeToken<LoginInfo>() {
        });
        requestAsynPost(action);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending countdown stops it from touching the button after the activity is
        // gone.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                UiUtils.shortM(bean.msg);
                // Only status 1 stores the new login and closes the screen; any other status just
                // shows the server message and leaves the form as it is.
                if (bean.status == 1) {
                    LoginInfo data = (LoginInfo) bean.Data();
                    Config.putLoginInfo(data);
                   finish();
                }
                break;
            case 2:// 获取验证码
                UiUtils.shortM(bean.msg);
                if (bean.status == 1) {
                    code = (String) bean.Data();
                    // A zero delay starts the countdown at once; the runnable then schedules its
                    // own next step.
                    handler.postDelayed(runnable, 0);
                }
                break;
            default:
                break;
        }
        // The base handling still runs after the local cases, for every request code.
        super.nofityUpdate(requestCode, bean);
    }
}
