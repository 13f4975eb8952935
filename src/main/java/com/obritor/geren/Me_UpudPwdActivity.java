/*
 * Changes the account password after SMS verification, then forces a fresh login. getCaptcha
 * requests a code for the typed phone number. A successful reply starts a countdown that keeps the
 * button disabled for 60 ticks; the task and time fields are shared with cancel, which restores
 * the button. submit validates the code, phone, old and new passwords and sends them through
 * ApiHelp.uppwd. On success the stored login is replaced, the account and new password are saved
 * to config, every activity is closed and the login screen opens.
 */
package com.obritor.geren;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.ApiHelp;
import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.bean.LoginInfo;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.login.LoginActivity;

import java.util.Timer;

@ViewInject(R.layout.ui_update_pwd)
public class Me_UpudPwdActivity extends BaseActivity implements TextWatcher {

    @ViewInject(R.id.account)
    private EditText editAccount;
    @ViewInject(click = "getCaptcha", value = R.id.getCaptcha)
    TextView getCaptcha;
    @ViewInject(R.id.captcha)
    EditText captcha;
    @ViewInject(R.id.old_pwd)
    EditText old_pwd;
    @ViewInject(R.id.new_pwd)
    EditText new_pwd;
    @ViewInject(click = "submit", value = R.id.submit)
    Button submit;
    @ViewInject(click = "showPwd", value = R.id.showPwd)
    View showPwd;
    @ViewInject(click = "showOPwd", value = R.id.showOldPwd)
    View showOldPwd;
    /**
     * Filled from the login info in onCreate, then overwritten by the typed value in getCaptcha
     * and submit.
     */
    String account;
    String pwd;
    String newpwd;
    /**
     * Record whether each password field is currently visible, so the toggle methods know which
     * way to switch.
     */
    boolean isShowPwd = false;
    boolean isShowOldPwd = false;
    Timer timer;
    /**
     * Seconds left in the countdown. update shows and lowers it, and cancel puts it back to 60.
     */
    int time = 60;
    /**
     * Non-null only while a countdown runs. getCaptcha relies on this to refuse a new request
     * until cancel clears it.
     */
    AHandler.Task task;

    public void getCaptcha(View view) {
        account = editAccount.getText().toString();

        if (EmptyDeal.isEmpy(account)) {
            UiUtils.shortM("手机号不能为空");
            return;
        }
        // A running countdown blocks another request. The button is also disabled here, so it
        // cannot be tapped again while the request is in flight.
        if (task == null) {
            getCaptcha.setText("发送中..");
            getCaptcha.setEnabled(false);
            UiUtils.showLoadDialog(that, "获取验证码..");
            ApiHelp.captchaForfoundPwd(this, account);
        }
    }

    private void runCountDown() {
        // Each tick calls update. Starting from 60, the first tick shows 60 and leaves 59, the
        // sixtieth shows 1 and leaves 0, and the next one cancels.
        AHandler.runTask(task = new AHandler.Task() {

            @Override
            public void update() {
                if (time <= 0) {
                    task.cancel();
                } else {
                    getCaptcha.setEnabled(false);
                    getCaptcha
                            .setText(String.format("重新发送(%ds)", time--));
                }
            }

            @Override
            public boolean cancel() {
                // Besides stopping the task, cancel re-enables the button, restores its label,
                // resets time to 60 and clears task, so a later getCaptcha can start again.
                boolean result = super.cancel();
                getCaptcha.setEnabled(true);
                getCaptcha.setText(getString(R.string.getcaptcha));
                time = 60;
                task = null;
                return result;
            }
        }, 0, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNetServer();
        setTitle("修改密码");
        account = Config.getLoginInfo().getMobile();// 获取账户名
        editAccount.setText(StringUtils.ifNull(account));
        editAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the ticks from touching the button after the screen is destroyed.
        if (task != null)
            task.cancel();
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {

        switch (requestCode) {
            case 1: {
                if (bean.status == 1) {
                    // The saved account comes from the stored login info, not from the typed phone
                    // number. It is read before that info is cleared on the next line.
                    account = Config.getLoginInfo().getMobile();// 获取账户名
                    Config.putLoginInfo(null);
                    Config.putConfigInfo(this, "account", account);
                    Config.putConfigInfo(this, "pwd", new_pwd.getText().toString());
                    LoginInfo info = (LoginInfo) bean.Data();
                    Config.putLoginInfo(info);
                    // All activities are closed before the login screen starts, so the user has to
                    // sign in again with the new password.
                    MyApplication.getInstance().closeAllActivity();
                    MyApplication.getInstance().startAct(LoginActivity.class);
                    ToastUtils.toastShort("密码修改成功");
                } else
                    UiUtils.shortM(bean.msg);
                break;
            }
            case 2: {
                if (bean.status == 1) {
                    // Code 2 is handled as the captcha reply. Success starts the countdown, and
                    // the button stays disabled from getCaptcha until then.
                    runCountDown();
                } else {
                    // On failure, any running countdown is stopped and the button label and
                    // enabled state are restored, so the user can request again.
                    UiUtils.shortM(bean);
                    if (task != null)
                        task.cancel();
                    getCaptcha.setText("发送验证码");
                    getCaptcha.setEnabled(true);
                }
            }
            break;
            default:

                break;
        }

    }

    public void submit(View view) {

        // Checks run in order: captcha, phone, old password, new password, then length. The first
        // failure shows a toast and returns without sending.
        String code = captcha.getText().toString();
        if (StringUtils.isEmpty(code)) {
            ToastUtils.toastShort("验证码不得为空");
            return;
        }

        account = editAccount.getText().toString();
        if (StringUtils.isEmpty(account)) {
            ToastUtils.toastShort("手机号不得为空");
            return;
        }

        pwd = old_pwd.getText().toString();
        if (StringUtils.isEmpty(pwd)) {
            ToastUtils.toastShort("旧密码不得为空");
            return;
        }

        newpwd = new_pwd.getText().toString();
        if (StringUtils.isEmpty(newpwd)) {
            ToastUtils.toastShort("新密码不得为空");
            return;
        }
        // Six characters is the minimum, so abc123 passes and abc12 stops here.
        if (newpwd.length() < 6) {
            ToastUtils.toastShort("新密码不得低于六位");
            return;
        }

        UiUtils.showLoadDialog(that, "修改中..");
        ApiHelp.uppwd(this, account, pwd, newpwd, code);

    }

    @SuppressLint("NewApi")
    public void showPwd(View view) {
        // When isShowPwd is true the field goes back to masked input with the ic_ese2 icon.
        // Otherwise it switches to visible text with ic_ese.
        if (isShowPwd) {
            isShowPwd = false;
            new_pwd.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPwd.setBackground(getResources().getDrawable(R.drawable.ic_ese2));
        } else {
            isShowPwd = true;
            new_pwd.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPwd.setBackground(getResources().getDrawable(R.drawable.ic_ese));
        }

    }

    @SuppressLint("NewApi")
    public void showOPwd(View view) {
        // Same toggle as showPwd, applied to the old password field with its own flag.
        if (isShowOldPwd) {
            isShowOldPwd = false;
            old_pwd.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showOldPwd.setBackground(getResources().getDrawable(R.drawable.ic_ese2));
        } else {
            isShowOldPwd = true;
            old_pwd.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showOldPwd.setBackground(getResources().getDrawable(R.drawable.ic_ese));
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
