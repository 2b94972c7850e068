/*
 * Stand-in for the WeChat SDK (a billing service that cannot be had here): only the members the app calls.
 * It plays an installed WeChat that supports pay and never pays. See WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
