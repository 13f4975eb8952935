/*
 * Wraps RongIM.connect behind a simpler two-method listener. A successful connection passes the
 * user id to onSuccess, while a rejected token and a connection error both map to onError with no
 * details. A null listener is allowed, and each callback checks for it. connectSuccessListener is
 * a public, replaceable no-op default that callers can pass in.
 */
package com.obritor.support.utils;

import android.content.Context;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class RongImUtil {
    public interface RongImConnectSuccessListener {
        void onSuccess(String id);
        void onError();
    }
    /**
     * Static and non-final, so any code can swap it; both methods do nothing.
     */
    public static RongImConnectSuccessListener connectSuccessListener = new RongImConnectSuccessListener() {
        @Override
        public void onSuccess(String id) {

        }

        @Override
        public void onError() {

        }
    };

    public static void connect(String token, Context context, final RongImConnectSuccessListener listener) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            /**
             * Token 错误。可以从下面两点检查 1.
             * Token 是否过期,如果过期您需要向 App Server 重新请求一个新的 Token
             * 2. token 对应的 appKey 和工程里设置的 appKey是否一致
             */
            @Override
            public void onTokenIncorrect() {
                if (listener != null) {
                    listener.onError();
                }
            }

            /**
             * 连接融云成功
             *
             * @param userid
             *            当前 token 对应的用户 id
             */
            @Override
            public void onSuccess(String userid) {
                if (listener != null) {
                    listener.onSuccess(userid);
                }
            }

            /**
             * 连接融云失败
             *
             * @param errorCode
             *            错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Only this path logs, under tag "xf"; the error code is not passed on to the
                // listener.
                Logger.C("xf", "连接错误");
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }
}
