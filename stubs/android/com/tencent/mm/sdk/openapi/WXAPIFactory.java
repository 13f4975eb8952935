/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): registration is accepted silently; a payment answers
 * unpaid unless a test sets it paid. A paid order (extData: the order as the Alipay stand-in takes it) has
 * its notice posted first, as the pay service does.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static volatile boolean testPaid;

    /** Test hook: only a test's own call may make WeChat payments succeed. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public void registerApp(String appId) {
            }

            @Override
            public PayResp pay(PayReq req) {
                // Answers at once, unlike real WeChat, which opens its own payment screen and
                // reports the result later.
                PayResp resp = new PayResp();
                if (testPaid) {
                    PayTask.notifyPaid(req.extData);
                }
                resp.extData = req.extData;
                resp.errCode = testPaid ? PayResp.ERR_OK : PayResp.ERR_USER_CANCEL;
                return resp;
            }
        };
    }
}
