/*
 * Logs a user in with phone number and password, restoring the saved account and, when remembered,
 * its password into the form. login validates the fields and calls ApiHelp.login. The reply
 * arrives in nofityUpdate as request code 1, where the account, LoginInfo and optional password
 * are saved and MainActivity is opened. The isReLogin and isOffline intent flags decide what back
 * and destroy do to the other open activities. accountStr and pwdStr hold the values being logged
 * in and are refreshed from the fields on every login tap.
 */
package com.obritor.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiHelp;
import com.obritor.base.Config;
import com.obritor.base.EditTextDelWrapper;
import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.bean.LoginInfo;
import com.obritor.bean.PageBean;
import com.obritor.conversation.utils.ChatUtils;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.MainActivity;

@ViewInject(R.layout.ui_login)
public class LoginActivity extends BaseActivity implements TextWatcher {

    //返回键
    @ViewInject(R.id.back_icon)
    ImageView back_icon;
    private String accountStr = null;
    private String pwdStr = null;
    @ViewInject(R.id.leftText)
    TextView leftText;
    @ViewInject(R.id.rightText)
    TextView rightText;
    @ViewInject(R.id.remberPwd)
    CheckBox remberPwd;
    @ViewInject(value = R.id.forgetpassword, click = "forgetpassword")
    TextView forgetpassword;
    @ViewInject(value = R.id.login, click = "login")
    Button login;

    @ViewInject(R.id.account)
    EditText account;
    @ViewInject(R.id.pwd)
    EditText pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns whether the stored LoginInfo is valid. When it is not and turnLogin is true, it also
     * opens this screen with isReLogin set, so callers can use it as a guard before login-only
     * actions.
     */
    public static boolean isLogin(Context act, boolean turnLogin) {
        if (!Config.getLoginInfo().isValid()) {
            if (turnLogin) {
                Intent intent = new Intent(act, LoginActivity.class);
                intent.putExtra("isReLogin", true);
                act.startActivity(intent);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void initView() {
        setTitle("登录");
        leftText.setText("取消");

        rightText.setVisibility(View.VISIBLE);
        rightText.setText("注册");
        rightText.setTextColor(getResources().getColor(R.color.color_green_dark));

        leftText.setText("取消");

        back_icon.setVisibility(View.GONE);
        //点击进入注册页面
        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(that, RegisterActivity.class);
                startActivity(intent);
            }
        });

        // isReLogin is the flag set by isLogin above; isOffline is read from whatever starts this
        // screen with that extra.
        isReLogin = getIntent().getBooleanExtra("isReLogin", false);
        isOffline = getIntent().getBooleanExtra("isOffline", false);

        account.setText(accountStr = Config.getConfigInfo(this, "account", null));
        pwdStr = Config.getConfigInfo(this, "pwd", null);
        // Prefilling needs both a saved account and a saved password. isCachePwd marks the
        // password text as the stored value rather than something the user typed.
        if (!EmptyDeal.isEmpy(accountStr) && !EmptyDeal.isEmpy(pwdStr)) {
            isCachePwd = true;
            remberPwd.setChecked(true);
            pwd.setText(pwdStr);
        }
        isVaild();
        // The watcher is added after the prefill so that setText above does not count as a user
        // edit and wipe the cached password.
        pwd.addTextChangedListener(this);
        account.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});//控制输入长度为11
        EditTextDelWrapper.wrap(findViewById(R.id.img_del), account);//添加删除图标
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        isVaild();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The first edit to a prefilled password clears the whole field, so the user retypes it
        // instead of editing the stored value. pwdStr is nulled on every edit, and login reads the
        // field again anyway.
        if (isCachePwd) {
            s.clear();
            isCachePwd = false;
        }
        pwdStr = null;
    }

    boolean isCachePwd = false;
    boolean isLogin = false;

    public void forgetpassword(View view) {
        Intent intent = new Intent(this, FonudPwdActivity.class);
        intent.putExtra("account", account.getText().toString());
        startActivity(intent);
    }

    boolean isReLogin, isOffline;

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                if (bean.status == 1) {
                    LoginInfo info = (LoginInfo) bean.Data();
                    // Compares against the stored account before it is overwritten on the next
                    // line, so chat records are cleared only when a different account logs in.
                    if (!TextUtils.equals(Config.getConfigInfo(this, "account", null), accountStr)) {
                        ChatUtils.clearMessageRecord();//清除信息数据库记录
                    }
                    Config.putConfigInfo(this, "account", accountStr);
                    Config.putLoginInfo(info);
                    // Stores the password only if the remember box is checked; otherwise it writes
                    // null, so the next launch shows only the account.
                    remberPwd(remberPwd.isChecked());
                    UiUtils.shortM("登录成功");
                    start(MainActivity.class);
                    MyApplication.getInstance().closeAllActivity();
                } else
                    UiUtils.shortM(bean);
                break;

            case 101:
                if (bean.status == 1) {
                    PageBean mPageBean = (PageBean) bean.Data();
                    mPageBean.getList();
                }
                if (!isReLogin)
                    finish();
                else
                    finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void requestFinish() {
        // Dismisses the loading dialog opened by login before the base class handles request
        // completion.
        UiUtils.cancelLoadDialog();
        super.requestFinish();
    }

    public void login(View view) {
        accountStr = account.getText().toString();
        pwdStr = pwd.getText().toString();
        // Validation stops at the first failure: empty phone, empty password, then length. For
        // example, "12345" is rejected and "123456" is sent.
        if (StringUtils.isEmpty(accountStr)) {
            ToastUtils.toastShort("手机号不能为空");
        } else if (StringUtils.isEmpty(pwdStr)) {
            ToastUtils.toastShort("密码不能为空");
        } else if (pwdStr.length() < 6) {
            ToastUtils.toastShort("密码不能低于六位");
        } else {
            accountStr = account.getText().toString();
            pwdStr = pwd.getText().toString();
            UiUtils.showLoadDialog(this, "登录中..");
            ApiHelp.login(this, accountStr, pwdStr);
        }
    }

    boolean isVaild() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // If the screen was not opened for relogin and no login is valid, closeAllActivity() runs
        // unless isOffline is set. Otherwise, when isOffline is set, MainActivity.class is passed
        // to closeAllActivity. In every case super.onBackPressed then finishes this screen.
        if (!isReLogin && !Config.getLoginInfo().isValid()) {//未登录且非掉线时关闭所有页面
            if (!isOffline)
                MyApplication.getInstance().closeAllActivity();

        } else if (isOffline) {
            MyApplication.getInstance().closeAllActivity(MainActivity.class);
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isReLogin) {
            Config.getLoginInfo().isValid();
        }
        // Leaving an offline login without a valid login passes MainActivity.class to
        // closeAllActivity, the same call that back makes in the offline case.
        if (isOffline) {
            if (!Config.getLoginInfo().isValid()) {
                MyApplication.getInstance().closeAllActivity(MainActivity.class);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned intent fills both fields from its account and pwd extras. The local
        // accountStr shadows the field, so here only the views and pwdStr change, and login
        // rereads the views.
        if (data != null) {
            String accountStr = data.getStringExtra("account");
            account.setText(accountStr);
            pwdStr = data.getStringExtra("pwd");
            pwd.setText(pwdStr);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 是否记住密码
     */
    private void remberPwd(boolean isRemberpwd) {
        // The account is always saved; passing false erases the stored password so it is not
        // prefilled next time.
        Config.putConfigInfo(this, "account", accountStr);
        Config.putConfigInfo(this, "pwd", isRemberpwd ? pwdStr : null);
    }
}
