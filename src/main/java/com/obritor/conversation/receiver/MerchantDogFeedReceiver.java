/*
 * Broadcast receiver for the action string in ACTION. It defines four extra keys for an id, title,
 * content and name, and onReceive reads each of those string extras from the incoming intent.
 */
package com.obritor.conversation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 商家狗粮广播
 */
public class MerchantDogFeedReceiver extends BroadcastReceiver {
    public static final String ACTION = "action.merchant.dogfeed";

    public static final String TAG_ID = "TAG_ID";
    public static final String TAG_TITLE = "TAG_TITLE";
    public static final String TAG_CONTENT = "TAG_CONTENT";
    public static final String TAG_NAME = "TAG_NAME";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The values read here are not assigned, so onReceive leaves no state and has no visible
        // effect beyond reading the extras.
        intent.getStringExtra(TAG_ID);
        intent.getStringExtra(TAG_TITLE);
        intent.getStringExtra(TAG_CONTENT);
        intent.getStringExtra(TAG_NAME);
    }
}
