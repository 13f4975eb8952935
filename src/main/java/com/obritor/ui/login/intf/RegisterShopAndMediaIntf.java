/*
 * Declares string key constants, each valued as its own name.
 */
package com.obritor.ui.login.intf;

public interface RegisterShopAndMediaIntf {
    String TAG_TYPE = "TAG_TYPE";
    String TAG_CODE = "TAG_CODE";
    String TAG_MOBILE = "TAG_MOBILE";
    String TAG_PWD = "TAG_PWD";
}
