/*
 * Serves as the entry screen before sign-in, with buttons to open the register and login pages and
 * to authorize through QQ or WeChat. After OtherLoginUtil authorizes a platform, other_login posts
 * the user's profile and location to the third-party login endpoint with request code 1. On
 * success, nofityUpdate stores the returned LoginInfo, opens MainActivity and calls
 * closeAllActivity; otherwise it shows the reply. requestFinish closes the loading dialog that
 * other_login opens.
 */
package com.obritor.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.bean.LoginInfo;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.TestUrlSwitchAct;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.other.OtherLoginUtil;

/**
 * 启动登陆页
 */
@ViewInject(R.layout.ui_start)
public class StartActivity extends BaseActivity {


    @ViewInject(value = R.id.regist, click = "regist")
    Button regist;

    @ViewInject(value = R.id.login, click = "login")
    Button login;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void initView() {
        // Attaches TestUrlSwitchAct's listener to this screen's root content view.
        TestUrlSwitchAct.addListener(this, findViewById(android.R.id.content));
    }

    @Click(R.id.btn_qq)
    public void btn_qq(View v) {
        OtherLoginUtil.authorize(that, QQ.NAME, new OtherLoginUtil.BaseActionListener() {
            @Override
            public void onComplete(Platform platform, PlatformDb platDB) {
                // QQ's user ID goes into qq_open_id with an empty WeChat ID, and its avatar URL
                // passes through dealQQhead first.
                other_login(platDB.getUserGender(), platDB.getUserId(), "", platDB.getUserName(), dealQQhead(platDB.getUserIcon()));
            }
        });
    }

    @Click(R.id.btn_wx)
    public void btn_wx(View v) {
        OtherLoginUtil.authorize(that, Wechat.NAME, new OtherLoginUtil.BaseActionListener() {
            @Override
            public void onComplete(Platform platform, PlatformDb platDB) {
                // WeChat is the mirror case: the user ID goes into weixin_open_id with an empty QQ
                // ID, and the avatar URL is sent unchanged.
                other_login(platDB.getUserGender(), "", platDB.getUserId(), platDB.getUserName(), platDB.getUserIcon());
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // On the WeChat path only, a failure first shows a toast with the throwable, then
                // runs the default error handling.
                UiUtils.shortM("授权失败 " + throwable);
                super.onError(platform, action, throwable);
            }
        });
    }

    void other_login(final String gender, final String qqOpenId, final String weixinOpenId, final String nickname, final String head_img) {
        // Posts to the UI thread so the dialog and request start there, whichever thread the
        // authorization callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiUtils.showLoadDialog(that, "登录中..");
                NAction ac = new NAction();
                ac.put("gender", gender);
                ac.put("qq_open_id", qqOpenId);
                ac.put("weixin_open_id", weixinOpenId);
                ac.put("nickname", nickname);
                ac.put("head_img", head_img);
                ac.put("latitude", Config.getLat());
                ac.put("longitude", Config.getLng());
                // Request code 1 is the only code that nofityUpdate handles.
                ac.setRequestCode(1);
                ac.setUrl(ApiInterface.LOGIN3FANG);
                ac.setTypeToken(LoginInfo.class);
                requestAsynPost(ac);
            }
        });

    }

    /**
     * Replaces everything from the last "40" to the end with "100", so "…/abc/40" becomes
     * "…/abc/100". Any text after that "40" is dropped as well. A null, or a URL with no "40", is
     * logged and returned unchanged.
     */
    String dealQQhead(String icon) {
        if (icon != null) {
            int index = icon.lastIndexOf("40");
            if (index != -1) {
                icon = icon.substring(0, index) + "100";
            }
        }
        Logger.E(icon);
        return icon;
    }

    public void regist(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("isReLogin", true);
        // Both buttons open their screen with isReLogin set to true and request code 17.
        startActivityForResult(intent, 17);
    }

    public void login(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isReLogin", true);
        startActivityForResult(intent, 17);
    }

    @Override
    public void requestFinish() {
        // Closes the dialog that other_login showed once the request ends, then runs the base
        // handling.
        UiUtils.cancelLoadDialog();
        super.requestFinish();
    }

    @Override
    public void onBackPressed() {
        // Without a valid login, back first calls closeAllActivity, and only then runs the normal
        // back handling.
        if (!Config.getLoginInfo().isValid()) {
            MyApplication.getInstance().closeAllActivity();
        }
        super.onBackPressed();
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // Status 1 means success: the LoginInfo is stored before MainActivity starts. Any
                // other status shows the reply through shortM.
                if (bean.status == 1) {
                    LoginInfo info = (LoginInfo) bean.Data();
                    Config.putLoginInfo(info);
                    UiUtils.shortM("登录成功");
                    start(MainActivity.class);
                    MyApplication.getInstance().closeAllActivity();
                } else {
                    UiUtils.shortM(bean);
                }
                break;
        }
    }
}
