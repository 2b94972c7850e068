/*
 * Stand-in for the WeChat SDK (a billing service that cannot be had here): only the members the app calls.
 * It plays an installed WeChat that supports pay and never pays. See WXAPIFactory.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;

	@Override
	public int getType() {
		return 5;
	}
}
