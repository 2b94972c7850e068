/*
 * Stand-in for the WeChat SDK (a billing service that cannot be had here): only the members the app calls.
 * It plays an installed WeChat that supports pay and never pays. See WXAPIFactory.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	@Override
	public int getType() {
		return 5;
	}
}
