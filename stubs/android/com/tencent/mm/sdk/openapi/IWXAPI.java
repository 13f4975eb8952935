/** Stand-in for the WeChat SDK (com.tencent.mm.sdk): the app's handle to WeChat. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * The real WeChat SDK has no blocking pay call: a request goes out through sendReq and the answer
 * arrives later in an event handler.
 */
public interface IWXAPI {

    void registerApp(String appId);

    /** Blocks until WeChat answers the payment; call it off the main thread. */
    PayResp pay(PayReq req);
}
