/*
 * Takes payment fields passed in by the launching intent and hands them to the WeChat API when the
 * pay button is tapped. onCreate copies the five extras, creates the IWXAPI, and wires two
 * buttons: one sends a PayReq built from the extras plus fixed app and partner ids, the other
 * compares the installed app's supported API level with a threshold and reports the result in a
 * toast.
 */
package net.sourceforge.gallarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.decorate.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayActivity extends Activity {
	
	private IWXAPI api;
	String prepayid;
	String sign;
	String noncestr;
	String packageName;
	String timestamp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		Intent intent = getIntent();
		// getStringExtra gives null for any extra the sender left out; that null then goes into
		// the request as is.
		prepayid = intent.getStringExtra("prepayid");
		sign = intent.getStringExtra("sign");
		noncestr = intent.getStringExtra("noncestr");
		packageName = intent.getStringExtra("packageName");
		timestamp =intent.getStringExtra("timestamp");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		Button appayBtn = (Button) findViewById(R.id.appay_btn);
		appayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are read at click time, so the request carries whatever onCreate stored
				// from the intent.
				PayReq req = new PayReq();
				req.appId			= "YOUR_WECHAT_APP_ID";
				req.partnerId		= "YOUR_PARTNER_ID";
				req.prepayId		= prepayid;
				req.nonceStr		= noncestr;
				req.timeStamp		= timestamp;
				req.packageValue	= packageName;
				req.sign			= sign;
				api.sendReq(req);
			}
		});
		Button checkPayBtn = (Button) findViewById(R.id.check_pay_btn);
		checkPayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pay counts as supported when the reported level is at least this constant; the
				// true branch therefore always shows the text "true".
				boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
				if(isPaySupported){
					Toast.makeText(PayActivity.this, String.valueOf(isPaySupported), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PayActivity.this.getApplicationContext(), "请升级您的微信版本", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
