/** Stand-in for the WeChat SDK (com.tencent.mm.sdk): the answer to a payment request. */
package com.tencent.mm.sdk.modelpay;

public class PayResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String extData;
}
