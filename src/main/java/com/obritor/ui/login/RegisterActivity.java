/*
 * Registers a user in steps. getCaptcha requests an SMS code; a successful reply under request
 * code 2 starts a 60-second resend countdown. register validates the form and sends
 * verify_validcode (request code 9). If that succeeds, cerateDialog opens a profile dialog for
 * nickname, avatar (from PhotoSelActivity) and sex. Its confirm button calls ApiHelp.register, and
 * a success under request code 1 saves account, password and LoginInfo, then opens MainActivity.
 * The countdown state (task, time) is shared by getCaptcha, runCountDown, nofityUpdate, loadFaild
 * and onDestroy, and task being non-null blocks a new captcha request.
 */
package com.obritor.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiHelp;
import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.EditTextDelWrapper;
import com.obritor.base.EditTextWrapper;
import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.bean.LoginInfo;
import com.obritor.bean.PageBean;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.map.LocationService;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.MainActivity;
import com.obritor.ui.widget.CircularImage;

import java.io.File;
import java.util.Timer;

/**
 * The class-level annotation supplies the layout, so onCreate calls no setContentView.
 */
@ViewInject(R.layout.ui_register)
public class RegisterActivity extends BaseActivity implements TextWatcher {
    @ViewInject(R.id.account)
    EditText account;
    @ViewInject(R.id.nikename)
    EditText nikename;
    @ViewInject(R.id.captcha)
    EditText captcha;
    @ViewInject(R.id.pwd)
    EditText pwd;
    @ViewInject(R.id.txtPublishCode)
    EditText txtPublishCode;
    @ViewInject(R.id.back_icon)
    ImageView back_icon;
    @ViewInject(R.id.leftText)
    TextView leftText;
    /**
     * Each click value names the public method below that takes a View (getCaptcha, register,
     * showPwd), so renaming either side breaks the binding.
     */
    @ViewInject(click = "getCaptcha", value = R.id.getCaptcha)
    TextView getCaptcha;
    @ViewInject(click = "register", value = R.id.register)
    Button register;
    @ViewInject(click = "showPwd", value = R.id.showPwd)
    View showPwd;
    /**
     * Tracks whether pwd currently shows plain text. showPwd keeps the input type and the icon in
     * step with it.
     */
    boolean isShowPwd = false;

    /**
     * Non-null while a countdown runs. time is the number of seconds left to show, and cancel
     * resets it to 60.
     */
    AHandler.Task task;
    int time = 60;
    Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNetServer();
        setTitle("注册");
        leftText.setText("取消");
        back_icon.setVisibility(View.GONE);
        register.setEnabled(true);
        EditTextDelWrapper.wrap(findViewById(R.id.img_del), account);
        EditTextWrapper.wrap(account, null, 11);//手机号只能输入范围
        //开启服务
        startService(new Intent(this,LocationService.class));
    }


    /**
     * Only one captcha request can be in flight or counting down, because the request is sent only
     * while task is null. The button is disabled at once and is re-enabled by the failure branches
     * or by the countdown's cancel.
     */
    public void getCaptcha(View view) {
        if (EmptyDeal.isEmpy(account)) {
            UiUtils.shortM("手机号不能为空");
        } else if (task == null) {
            getCaptcha.setText("发送中..");
            getCaptcha.setEnabled(false);
            UiUtils.showLoadDialog(that, "获取验证码..");
            ApiHelp.captcha(this, account);
        }
    }

    /**
     * Each update shows the current time and then decrements it. The text runs from 60s down to
     * 1s; after that time is 0, and the next update cancels the task.
     */
    private void runCountDown() {
        task = new AHandler.Task() {
            @Override
            public void update() {
                if (time <= 0) task.cancel();
                else {
                    getCaptcha.setEnabled(false);
                    getCaptcha.setText(String.format("重新发送(%ds)", time--));
                }
            }

            @Override
            public boolean cancel() {
                // Cancel is the single cleanup path: it re-enables the button, restores its label,
                // resets time to 60 and clears task so getCaptcha accepts a new request.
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

    Dialog createDialog;

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // The loading indicator is closed for every request code before the branch runs.
        UiUtils.cancelLoad(that);
        switch (requestCode) {
            case 1:
                // On success the typed account and password are stored under "account" and "pwd",
                // and the returned LoginInfo is stored before this screen is replaced by
                // MainActivity.
                if (bean.status == 1 && bean.status == 1) {
                    //保存账号密码
                    Config.putConfigInfo(this, "account", account.getText().toString());
                    Config.putConfigInfo(this, "pwd", pwd.getText().toString());

                    LoginInfo info = bean.Data();
                    //保存用户信息
                    Config.putLoginInfo(info);

                    //跳转到主页面
                    start(MainActivity.class);
                    finish();
                    UiUtils.shortM("注册成功");
                } else {
                    UiUtils.shortM(bean.msg);
                }
                break;
            case 2:
                if (bean.status == 1) {
                    //倒计时
                    runCountDown();
                } else {
                    // The server message is compared as an exact string. On a match, every open
                    // activity is closed, the account is stored under the same "account" key, and
                    // LoginActivity is opened. Any other message is shown as a toast.
                    if ("手机号已注册".equals(bean.msg)) {
                        ToastUtils.toastLong("手机号已注册,请直接登录");
                        Config.putConfigInfo(this, "account", account.getText().toString());
                        MyApplication.getInstance().closeAllActivity();
                        start(LoginActivity.class);
                        finish();
                    } else
                        UiUtils.shortM(bean);
                    // Every failed captcha reply restores the button. The countdown is cancelled
                    // only if one had started.
                    getCaptcha.setEnabled(true);
                    getCaptcha.setText(getString(R.string.getcaptcha));
                    if(task!=null) task.cancel();
                }
                break;
            // Request code 9 is the reply to verify_validcode. Success only opens the profile
            // dialog; the account is created later, by the dialog's confirm button.
            case 9:
                if (bean.status == 1) {
                    //注册
                    cerateDialog();
                } else {
                    UiUtils.shortM(bean);
                }
                break;
            // The status only decides whether the page data is read; MainActivity opens in either
            // case.
            case 101:
                if (bean.status == 1) {
                    PageBean page = bean.Data();
                    page.getList();
                }
                start(MainActivity.class);
                finish();
                UiUtils.shortM("注册成功");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates this activity's views after destroy.
        if (task != null) task.cancel();
    }

    @Override
    public void loadFaild(int requestCode, BaseBean bean) {
        super.loadFaild(requestCode, bean);
        if (requestCode == 2) {
            getCaptcha.setEnabled(true);
            getCaptcha.setText(getString(R.string.getcaptcha));
            captcha.setTag("");
            if(task!=null) task.cancel();
        }
    }

    /**
     * The boolean from validInputContent is not used here; failures already show a toast and move
     * focus.
     */
    public void register(View view) {
        validInputContent();
    }

    /**
     * 验证验证码是否正确
     *
     * @param mobile
     * @param code
     */
    private void verify_validcode(String mobile, String code) {
        UiUtils.showLoad(that, "检测验证码...");
        NAction params = new NAction()
                .put("mobile", mobile)
                .put("code", code)
                .setRequestCode(9).setUrl(ApiInterface.VERIFY_VALIDE_CODE);
        requestAsynPost(params);
    }

    /**
     * The report code is put into the session under "report_code" before any check, so it is
     * stored even when validation fails. The checks run in order: mobile, code, password present,
     * then password length, so "12345" is rejected. It returns true only when the verification
     * request has been sent.
     */
    private boolean validInputContent() {
        String strMobile = account.getText().toString();
        String strValidCode = captcha.getText().toString();
        String strReportCode = txtPublishCode.getText().toString();
        getSession().put("report_code", strReportCode);
        String strPassword = pwd.getText().toString();
        if (StringUtils.isEmpty(strMobile)) {
            ToastUtils.toastShort("手机号不能为空");
            account.requestFocus();
        } else if (StringUtils.isEmpty(strValidCode)) {
            ToastUtils.toastShort("验证码不能为空");
            captcha.requestFocus();
        } else if (StringUtils.isEmpty(strPassword)) {
            ToastUtils.toastShort("密码不可为空");
            pwd.requestFocus();
        } else if (strPassword.length() < 6) {
            ToastUtils.toastShort("密码不能低于六位");
            pwd.requestFocus();
        } else {
            verify_validcode(strMobile, strValidCode);
            return true;
        }
        return false;
    }

    /**
     * sex is "1" after lin_nan is tapped and "2" after lin_nv, starting at "2". It is passed
     * unchanged to ApiHelp.register.
     */
    String sex = "2";
    CircularImage head_img;
    /**
     * Set only by onActivityResult from the photo picker, and required by the confirm button.
     */
    File file_head;

    /**
     * A new profile dialog is built on each successful verification. head_img is reassigned, so
     * onActivityResult always updates the newest dialog's avatar.
     */
    private void cerateDialog() {

        View dialog_confim = View.inflate(that, R.layout.dialog_ziliao, null);
        LinearLayout go_shangjia = (LinearLayout) dialog_confim.findViewById(R.id.go_shangjia);
        LinearLayout go_meiti = (LinearLayout) dialog_confim.findViewById(R.id.go_meiti);
        head_img = (CircularImage) dialog_confim.findViewById(R.id.head_img);
        LinearLayout lin_nv = (LinearLayout) dialog_confim.findViewById(R.id.lin_nv);
        TextView tx_nv = (TextView) dialog_confim.findViewById(R.id.tx_nv);
        // This local nikename hides the nikename field, so the dialog's own text view is the one
        // checked and sent.
        final TextView nikename = (TextView) dialog_confim.findViewById(R.id.nikename);
        LinearLayout lin_nan = (LinearLayout) dialog_confim.findViewById(R.id.lin_nan);
        TextView tx_nan = (TextView) dialog_confim.findViewById(R.id.tx_nan);
        Button goin = (Button) dialog_confim.findViewById(R.id.goin);
        ImageView img_guanbi = (ImageView) dialog_confim.findViewById(R.id.img_guanbi);
        // The nickname length limit comes from the max_nickname_length integer resource.
        nikename.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_nickname_length))});
        img_guanbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialog.dismiss();
            }
        });

        head_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(that, PhotoSelActivity.class);
                intent.putExtra("W", 140);
                intent.putExtra("H", 140);
                // Request code 1024 is what onActivityResult matches to read the chosen image
                // path.
                startActivityForResult(intent, 1024);
            }
        });

        goin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All five values are required, checked in this order. The first empty one gives a
                // toast and stops the upload.
                if (EmptyDeal.isEmpy(account)) {
                    UiUtils.shortM("手机号不能为空");
                } else if (EmptyDeal.isEmpy(captcha)) {
                    UiUtils.shortM("验证码不能为空");
                } else if (EmptyDeal.isEmpy(pwd)) {
                    UiUtils.shortM("密码不能为空");
                }  else if (EmptyDeal.isEmpy(nikename.getText().toString())) {
                    UiUtils.shortM("昵称不能为空");
                }  else if (EmptyDeal.isEmpy(file_head)) {
                    UiUtils.shortM("头像不能为空");
                } else {
                    //上传信息
                    UiUtils.showLoadDialog(that, "注册中..");
                    // Account, password and captcha are passed as the EditText views themselves,
                    // while the nickname is passed as its string.
                    ApiHelp.register(that, account, nikename.getText().toString(), pwd, captcha,file_head,sex);
                }
            }
        });

        lin_nan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sex = "1";
                // Selecting male shows the checked icon on tx_nan and the unchecked icon on tx_nv;
                // lin_nv below does the reverse.
                Drawable drawable = getResources().getDrawable(R.drawable.duigou);
                //必须设置图片大小，否则不显示
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tx_nan.setCompoundDrawables(drawable, null, null, null); //设置左图标

                Drawable drawable2 = getResources().getDrawable(R.drawable.duigou_unchoose);
                drawable2.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tx_nv.setCompoundDrawables(drawable2, null, null, null); //设置左图标

            }
        });
        lin_nv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sex = "2";
                Drawable drawable = getResources().getDrawable(R.drawable.duigou_unchoose);
                //必须设置图片大小，否则不显示
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tx_nan.setCompoundDrawables(drawable, null, null, null); //设置左图标

                Drawable drawable2 = getResources().getDrawable(R.drawable.duigou);
                drawable2.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tx_nv.setCompoundDrawables(drawable2, null, null, null); //设置左图标

            }
        });

        // Both of these buttons pass the raw form values and the label "注册" to another screen and
        // leave the dialog open.
        go_shangjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strMobile = account.getText().toString();
                String strValidCode = captcha.getText().toString();
                String strPassword = pwd.getText().toString();
                Ziliao_ShangjiaActivity.launchMe(that,strMobile,strPassword,strValidCode,"注册");
            }
        });
        go_meiti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strMobile = account.getText().toString();
                String strValidCode = captcha.getText().toString();
                String strPassword = pwd.getText().toString();
                Ziliao_MeitiActivity.launchMe(that,strMobile,strPassword,strValidCode,"注册");
            }
        });
        // The dialog is kept in a field so the close button's listener can dismiss it.
        createDialog = UiUtils.createDialogRe(that, dialog_confim);
    }


    /**
     * 显示和隐藏密码
     *
     * @param view
     */
    @SuppressLint("NewApi")
    public void showPwd(View view) {
        if (isShowPwd) {
            isShowPwd = false;
            // Switching back to the hidden password type. The cursor is moved to the end
            // afterwards, because changing the input type can move it.
            pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            //更改按钮背景
            showPwd.setBackground(getResources().getDrawable(R.drawable.ic_ese2));
        } else {
            isShowPwd = true;
            pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPwd.setBackground(getResources().getDrawable(R.drawable.ic_ese));
        }
        pwd.setSelection(pwd.getText().length());
    }

    //输入框输入状态监听
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked path comes in the "result" extra, and the file is decoded straight into the
        // avatar view. Other request codes are left to the superclass.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            file_head = new File(data.getStringExtra("result"));
            head_img.setImageBitmap(BitmapFactory.decodeFile(file_head.getAbsolutePath()));
        }
    }
}
