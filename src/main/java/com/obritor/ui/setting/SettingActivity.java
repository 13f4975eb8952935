/*
 * Settings screen whose rows are bound by annotation to click handlers, most of which open other
 * screens. On setup it shows a privacy label from stored config and the size of the app's data.
 * Clearing data runs only after a confirm dialog and shows a spinning dialog while it works, then
 * resets the size label. Logging out clears login state and opens the login screen, and the
 * privacy screen is opened for a result that replaces the label.
 */
package com.obritor.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.base.ImagePathProvider;
import com.obritor.base.MyApplication;
import com.obritor.conversation.utils.ChatUtils;
import com.obritor.dogfood.R;
import com.obritor.geren.IntentConfig;
import com.obritor.geren.Me_HeimingdanActivity;
import com.obritor.geren.Me_UpudPwdActivity;
import com.obritor.geren.Me_accountActivity;
import com.obritor.geren.Me_yijianfkActivity;
import com.obritor.geren.Me_yinsiActivity;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.cache.NetSession;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.login.LoginActivity;

/**
 * 设置界面
 */
@ViewInject(R.layout.ui_setting)
public class SettingActivity extends BaseActivity {
    /**
     * Holds the frame animation of the clearing dialog's image, which is started once that
     * dialog's layout is set.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Each click value names a public method below that takes a View, so renaming either one means
     * changing the other too.
     */
    @ViewInject(click = "zhgl", value = R.id.set1)
    private View set1;
    @ViewInject(click = "account", value = R.id.set11)
    private View set11;
    @ViewInject(click = "reportCode", value = R.id.set12)
    private View set12;
    @ViewInject(click = "yinsi", value = R.id.set2)
    private View set2;
    @ViewInject(click = "blacklist", value = R.id.set3)
    private View set3;
    @ViewInject(click = "idea", value = R.id.set4)
    private View set4;
    @ViewInject(click = "clearCache", value = R.id.set5)
    private View set5;
    @ViewInject(click = "exit", value = R.id.exit)
    private View exit;
    @ViewInject(click = "tv_m", value = R.id.tv_m)
    private TextView tv_m;
    @ViewInject(R.id.tv_yinsi)
    private TextView tv_yinsi;


    Dialog dialog = null;

    @Override
    protected void initView() {
        setTitle(R.string.title_setting);
        // Any stored value other than 1, 2 or 3, including an absent one, leaves the label with
        // its layout text.
        if ("1".equals(Config.getData("privacy_type"))) {
            tv_yinsi.setText("公开");
        } else if ("2".equals(Config.getData("privacy_type"))) {
            tv_yinsi.setText("只给youme看");
        } else if ("3".equals(Config.getData("privacy_type"))) {
            tv_yinsi.setText("只给聊过天的看");
        }
        // If reading the data size fails, the error is only logged and the label keeps its layout
        // text.
        try {
            tv_m.setText(ImagePathProvider.getApplicationDataLength(that));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCache(View v) {
        // 清理缓存
        final IntentConfig config = new IntentConfig();
        // Clearing starts only after the user confirms, and the confirm dialog is then closed
        // through the same config object.
        config.dialog_Confirm(that, "是否删除所有记录?", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCacheFunc();
                config.dialog_Cancel(that);
            }
        });

    }

    private void clearCacheFunc() {
        final AlertDialog dlgh;
        dlgh = new AlertDialog.Builder(this).create();
        Window windowh = dlgh.getWindow();
        WindowManager.LayoutParams lph = windowh.getAttributes();
        // A dim amount of zero leaves the screen behind the dialog undimmed.
        lph.dimAmount = 0.0f;
        windowh.setGravity(Gravity.CENTER);
        windowh.setAttributes(lph);
        dlgh.show();
        // The spinner can be dismissed before clearing finishes, and update() still cancels the
        // dialog and resets the label.
        dlgh.setCanceledOnTouchOutside(true);
        dlgh.setCancelable(true);
        // The custom layout is set after show(), once the dialog is built, so it is the layout
        // that stays on screen.
        windowh.setContentView(R.layout.dialog_qingchu);
        ImageView dengdai = (ImageView) windowh.findViewById(R.id.dengdai);
        dengdai.setImageResource(R.drawable.animation1);
        // The cast needs animation1 to be a frame animation resource.
        animationDrawable = (AnimationDrawable) dengdai.getDrawable();
        animationDrawable.start();
        // The deletion goes in task() and the UI changes go in update(), which this code expects
        // to run after the deletion ends.
        AHandler.runTask(new AHandler.Task() {
            @Override
            public void task() {
                ImagePathProvider.cleanApplicationData(SettingActivity.this.that);
            }

            @Override
            public void update() {
                dlgh.cancel();
                UiUtils.shortM("缓存已清空");
                // The label is set to a fixed 0M rather than measured again.
                tv_m.setText("0M");
            }
        });
    }


    public void blacklist(View view) {
        start(Me_HeimingdanActivity.class);
    }

    public void idea(View view) {
        start(Me_yijianfkActivity.class);
    }

    public void account(View view) {
        start(Me_accountActivity.class);
    }

    public void zhgl(View view) {
        start(Me_UpudPwdActivity.class);
    }

    /**
     * 推广码
     */
    public void reportCode(View view) {
        start(ReportCodeActivity.class);
    }

    /**
     * 隐私设置
     */
    public void yinsi(View view) {
        Intent intent = new Intent(that, Me_yinsiActivity.class);
        // The current label text is passed on so the privacy screen can start from it.
        intent.putExtra("yinsi", tv_yinsi.getText().toString().trim());
        // Request code 124 ties this launch to the matching case in onActivityResult.
        startActivityForResult(intent, 124);
    }

    public void exit(View view) {
        // Logging out ends the chat session, closes all activities, clears the stored password and
        // login info and the session's money and remark entries, and then opens the login screen
        // through the application object.
        ChatUtils.unLogin();
        MyApplication.getInstance().closeAllActivity();
        Config.putConfigInfo(this, "pwd", null);
        Config.putLoginInfo(null);
        NetSession session = getSession();
        session.remove("money");
        session.remove("remark");
        MyApplication.getInstance().startAct(LoginActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and the base class is called only for them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 124:
                    // 修改隐私设置
                    String yinsi = data.getStringExtra("yinsi");
                    tv_yinsi.setText(yinsi);
                    break;

                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
