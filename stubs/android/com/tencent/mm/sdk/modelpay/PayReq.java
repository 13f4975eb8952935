/** Stand-in for the WeChat SDK (com.tencent.mm.sdk): a payment request. */
package com.tencent.mm.sdk.modelpay;

/**
 * Unlike the WeChat SDK's PayReq, this one also lacks fields such as partnerId, prepayId and sign.
 */
public class PayReq {
    public String appId;
    public String extData;
}
