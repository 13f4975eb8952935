/*
 * Broadcast receiver that, on each intent it receives, creates an IWXAPI for the given context,
 * registers the app ID on it and logs a debug line.
 */
package com.obritor.dogfood.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obritor.support.utils.Logger;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 将APP_ID注册到微信
 *
 */
public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		Logger.D("O(∩_∩\")O哈哈~");
	}
}
