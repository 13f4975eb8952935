/*
 * authorize looks up the named ShareSDK platform, drops any valid authorization, attaches the
 * listener and asks for the user profile. BaseActionListener turns the user-info completion into a
 * call to its two-argument onComplete with the platform's PlatformDb.
 */
package com.obritor.ui.login.other;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.obritor.support.utils.Logger;

import java.util.HashMap;

/**
 * 第三方授权登录(QQ/微信/新浪微博)
 */
public class OtherLoginUtil {

    /**
     * 授权并取得用户资料, 成功后回调 onComplete(Platform, PlatformDb)
     */
    public static void authorize(Activity activity, String platformName, BaseActionListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // 每次都重新授权, 以便换号登录或绑定
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.setPlatformActionListener(listener);
        // The result comes back through the listener as ACTION_USER_INFOR.
        platform.showUser(null);
    }

    /**
     * Subclasses implement only onComplete(Platform, PlatformDb); errors and cancels are only
     * logged unless overridden.
     */
    public static abstract class BaseActionListener implements PlatformActionListener {

        public abstract void onComplete(Platform platform, PlatformDb platDB);

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // Completions of other actions are ignored.
            if (action == Platform.ACTION_USER_INFOR) {
                onComplete(platform, platform.getDb());
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Logger.E("授权失败 " + platform.getName() + " " + throwable);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Logger.D("取消授权 " + platform.getName());
        }
    }
}
