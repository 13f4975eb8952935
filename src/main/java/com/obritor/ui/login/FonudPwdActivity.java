/*
 * Resets an account password by phone number: the user asks for an SMS captcha, a 60-step
 * countdown locks the captcha button, and then the number, captcha and new password are posted.
 * Taps arrive through getCaptcha, register and showPwd. Server replies come back through
 * nofityUpdate, keyed by request code: 0 is the reset and 2 is treated as the captcha reply.
 * Failures come back through loadFaild. The shared task field acts as the countdown lock: it is
 * non-null while counting and is set back to null by its own cancel, which every success, failure
 * and destroy path calls.
 */
package com.obritor.ui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiHelp;
import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.LoginInfo;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.obritor.ui.MainActivity;

import java.util.Timer;

@ViewInject(R.layout.ui_found_pwd)
public class FonudPwdActivity extends BaseActivity implements TextWatcher {
    @ViewInject(R.id.back_icon)
    ImageView back_icon;
    @ViewInject(R.id.account)
    EditText account;
    @ViewInject(R.id.captcha)
    EditText captcha;
    @ViewInject(value = R.id.getCaptcha, click = "getCaptcha")
    TextView getCaptcha;
    @ViewInject(R.id.pwd)
    EditText pwd;
    @ViewInject(value = R.id.register, click = "register")
    Button register;
    @ViewInject(value = R.id.showPwd, click = "showPwd")
    View showPwd;
    @ViewInject(R.id.leftText)
    TextView leftText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNetServer();
        setTitle("忘记密码");
        leftText.setText("取消");
        back_icon.setVisibility(View.GONE);
    }

    /**
     * Tracks whether the password field currently shows plain text; showPwd flips it on each tap.
     */
    boolean isShowPwd = false;

    /**
     * Posts the reset with request code 0, so its reply lands in case 0 of nofityUpdate.
     */
    public void submit(String mobile, String code, String pwd) {
        NAction nactoin = new NAction()
                .put("mobile", mobile)
                .put("code", code)
                .put("password", pwd)
                .setUrl(ApiInterface.FOUND_PWD)
                .setRequestCode(0);
        requestAsynPost(nactoin);
    }

    /**
     * Set to "true" once a captcha reply succeeds; register only checks that it is non-empty, and
     * nothing here resets it, so one success unlocks submitting for the rest of this screen's
     * life.
     */
    String code_id;

    public void getCaptcha(View view) {
        if (EmptyDeal.isEmpy(account)) {
            UiUtils.shortM("手机号不能为空");
        } else if (task == null) {
            getCaptcha.setText("发送中..");
            getCaptcha.setEnabled(false);
            UiUtils.showLoadDialog(that, "获取验证码..");
            ApiHelp.captchaForfoundPwd(this, account);
        }
    }

    Timer timer;
    AHandler.Task task;
    /**
     * Seconds left in the countdown; cancel restores it to 60 so the next captcha starts fresh.
     */
    int time = 60;

    /**
     * Each update shows the current value and then decrements it: the first tick shows 60s and
     * leaves 59, the sixtieth shows 1s and leaves 0, and the next tick cancels the task and
     * restores the button.
     */
    private void runCountDown() {
        task = new AHandler.Task() {
            @Override
            public void update() {
                if (time <= 0) {
                    task.cancel();
                } else {
                    getCaptcha.setEnabled(false);
                    getCaptcha.setText(String.format("重新发送(%ds)", time--));
                }
            }

            @Override
            public boolean cancel() {
                // Resetting the button, the counter and task together means every caller only
                // needs task.cancel() to end the lock and allow a new captcha.
                boolean flag = super.cancel();
                getCaptcha.setEnabled(true);
                getCaptcha.setText(getString(R.string.getcaptcha));
                time = 60;
                task = null;
                return flag;
            }
        };
        AHandler.runTask(task, 0, 1000);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // Every reply's message is toasted first, whatever the request code, so the case branches
        // may show a second toast on top of it.
        UiUtils.shortM(bean.msg);
        switch (requestCode) {
            case 0:
                if (bean.status == 1) {
                    ToastUtils.toastShort("修改成功,快去登录吧~");
                    // Stops the countdown before finishing so its updates do not keep touching
                    // this screen's views.
                    if (task != null)
                        task.cancel();
                    finish();
                }else {
                    UiUtils.shortM(bean);
                }
                break;
            case 1:
                if (bean.status == 1) {
                    // Case 1 stores the typed account and password, saves the returned LoginInfo
                    // and opens MainActivity directly.
                    Config.putConfigInfo(this, "account", account.getText().toString());
                    Config.putConfigInfo(this, "pwd", pwd.getText().toString());
                    LoginInfo info = (LoginInfo) bean.Data();
                    Config.putLoginInfo(info);
                    start(MainActivity.class);
                    finish();
                    UiUtils.shortM("注册成功");
                } else
                    UiUtils.shortM(bean.msg);
                break;
            case 2:
                UiUtils.shortM(bean.msg);
                // On success the countdown starts and code_id unlocks register; on failure the
                // button is re-enabled at once so the user can retry.
                if (bean.status == 1) {
                    code_id = "true";
                    runCountDown();
                } else {
                    getCaptcha.setEnabled(true);
                    getCaptcha.setText(getString(R.string.getcaptcha));
                    if (task != null)
                        task.cancel();
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the countdown from updating the button after the screen is
        // destroyed.
        if (task != null)
            task.cancel();
    }

    @Override
    public void loadFaild(int requestCode, BaseBean bean) {
        super.loadFaild(requestCode, bean);
        // Only a failed captcha request needs the button restored; a failed reset leaves the form
        // as it is so the user can resubmit.
        if (requestCode == 2) {
            getCaptcha.setEnabled(true);
            getCaptcha.setText(getString(R.string.getcaptcha));
            if (task != null)
                task.cancel();
        }
    }

    public void register(View view) {

        // Checks run in order and stop at the first failure: empty phone, bad phone format, no
        // captcha requested yet, empty captcha, then empty password.
        if (EmptyDeal.isEmpy(account)) {
            UiUtils.shortM("手机号不能为空");
        } else if (!Utils.isMobileNO(account.getText().toString())) {
            UiUtils.shortM("手机号格式不正确");
        } else if (EmptyDeal.isEmpy(code_id)) {
            UiUtils.shortM("请先获取验证码");
        } else if (EmptyDeal.isEmpy(captcha)) {
            UiUtils.shortM("验证码不能为空");
        } else if (EmptyDeal.isEmpy(pwd)) {
            UiUtils.shortM("密码不能为空");
        } else {
            UiUtils.showLoadDialog(that, "正在提交修改..");
            submit(account.getText().toString(), captcha.getText().toString(), pwd.getText().toString());
        }
    }

    @SuppressLint("NewApi")
    public void showPwd(View view) {
        // Flips between a masked and a visible password input type and swaps the eye drawable to
        // match the new state.
        if (isShowPwd) {
            isShowPwd = false;
            pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            showPwd.setBackground(getResources().getDrawable(R.drawable.ic_ese2));
        } else {
            isShowPwd = true;
            pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPwd.setBackground(getResources().getDrawable(R.drawable.ic_ese));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
