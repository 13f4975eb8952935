/*
 * pay runs the chosen payment on a new thread, then posts PAY_SUCCESS, PAY_CANCEL or PAY_FAIL to
 * the listener on the main thread. Both payment paths send the same order string built from
 * PayInfo. A payMethod equal to PAY_ALIPAY selects Alipay; any other value selects WeChat.
 */
package com.obritor.support.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 支付(支付宝/微信)
 */
public class PayUtils {
    public static final int PAY_ALIPAY = 2322;
    public static final int PAY_WEIXIN = 2323;

    public static final int PAY_SUCCESS = 1;
    public static final int PAY_CANCEL = 0;
    public static final int PAY_FAIL = -1;

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private Activity activity;
    private Handler handler = new Handler(Looper.getMainLooper());

    public PayUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * listener may be null; the result is then dropped.
     */
    public void pay(final PayInfo info, final onPayListener listener) {
        new Thread() {
            @Override
            public void run() {
                final int result = info.payMethod == PAY_ALIPAY ? aliPay(info) : weixinPay(info);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.payFinish(result);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Every value is URL-encoded and null becomes empty; for example, name "dog food" gives
     * subject=dog+food. The fields always appear in this order.
     */
    private static String order(PayInfo info) {
        return "out_trade_no=" + encode(info.orderNo)
                + "&subject=" + encode(info.name)
                + "&body=" + encode(info.description)
                + "&total_amount=" + encode(info.price)
                + "&notify_url=" + encode(info.notifyUrl);
    }

    private int aliPay(PayInfo info) {
        Map<String, String> result = new PayTask(activity).payV2(order(info), true);
        String status = result.get("resultStatus");
        Logger.D("alipay " + status + " " + result.get("memo"));
        // Only "9000" counts as success and only "6001" as cancel; every other status, null
        // included, counts as failure.
        if (TextUtils.equals(status, "9000")) {
            return PAY_SUCCESS;
        }
        return TextUtils.equals(status, "6001") ? PAY_CANCEL : PAY_FAIL;
    }

    private int weixinPay(PayInfo info) {
        PayReq req = new PayReq();
        req.appId = WECHAT_APP_ID;
        req.extData = order(info);
        PayResp resp = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID).pay(req);
        Logger.D("weixin pay " + resp.errCode);
        // ERR_OK maps to success and ERR_USER_CANCEL to cancel; any other code counts as failure.
        if (resp.errCode == PayResp.ERR_OK) {
            return PAY_SUCCESS;
        }
        return resp.errCode == PayResp.ERR_USER_CANCEL ? PAY_CANCEL : PAY_FAIL;
    }

    private static String encode(String value) {
        try {
            // UTF-8 is always supported, so the empty fallback is not reached.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static class PayInfo {
        public String name;
        public String description;
        public String orderNo;
        public String price;
        public String notifyUrl;
        public int payMethod;
    }

    /**
     * The default payFinish shows a short message for cancel and for failure, and nothing for
     * success. Subclasses can override it and call super to keep those messages.
     */
    public static class onPayListener {
        /**
         * @param payResult 1 成功, 0 取消, -1 失败
         * @return 是否支付成功
         */
        public boolean payFinish(int payResult) {
            if (payResult == PAY_CANCEL) {
                UiUtils.shortM("支付已取消");
            } else if (payResult != PAY_SUCCESS) {
                UiUtils.shortM("支付失败");
            }
            return payResult == PAY_SUCCESS;
        }
    }
}
