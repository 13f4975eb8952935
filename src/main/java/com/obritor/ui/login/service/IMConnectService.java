/*
 * Starts the chat connection with the token from the stored login info, and returns no binder.
 * Each start command first checks a static flag and skips connecting when it is already true.
 */
package com.obritor.ui.login.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obritor.base.Config;
import com.obritor.bean.LoginInfo;
import com.obritor.support.utils.RongImUtil;
import com.obritor.support.utils.UiUtils;

/**
 * IM连接服务
 */
public class IMConnectService extends Service {
    /**
     * Set only by the connect callbacks: true after success and false after error, so a later
     * start command tries again after a failure.
     */
    public static boolean isLoginIM = false;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(isLoginIM) return super.onStartCommand(intent,flags,startId);
        LoginInfo loginInfo= Config.getLoginInfo();
        RongImUtil.connect(loginInfo.getR_token(), this, new RongImUtil.RongImConnectSuccessListener() {
            @Override
            public void onSuccess(String userid) {
                isLoginIM=true;
            }

            @Override
            public void onError() {
                UiUtils.shortM("聊天服务连接失败");
                isLoginIM=false;
            }

        });
        return super.onStartCommand(intent, flags, startId);

    }
}
