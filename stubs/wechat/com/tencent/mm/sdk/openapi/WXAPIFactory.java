/*
 * Stand-in for the WeChat SDK (a billing service that cannot be had here): only the members the app calls.
 * It plays an installed WeChat that supports pay and never pays. See WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** The stand-in's own extras: which request is answered, and its prepay id. The answer itself never travels. */
	private static final String EXTRA_ANSWERS = "answersType";
	private static final String EXTRA_PREPAY_ID = "prepayId";

	/** What the stand-in answers a pay request with: -2, the user left without paying. */
	private static int payErrCode = -2;

	/** For a test's own call only: make the stand-in answer paid (0) or unpaid. */
	public static void answerPayForTest(int errCode) {
		payErrCode = errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			public boolean registerApp(String appId) {
				return true;
			}

			public int getWXAppSupportAPI() {
				return 0x22000001;
			}

			/** WeChat answers a pay request by starting the app's wxapi.WXPayEntryActivity. */
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(EXTRA_ANSWERS, req.getType());
				intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
				context.startActivity(intent);
				return true;
			}

			/** Answers with the stand-in's own answer code, whatever the intent carries. */
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_ANSWERS, 0) != 5) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = payErrCode;
				resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
