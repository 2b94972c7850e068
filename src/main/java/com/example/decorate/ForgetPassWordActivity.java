/*
 * Recovers a password in two steps: the user requests an SMS code for a phone number, then submits
 * the number and the code. The LoginSign extra picks the endpoint, with "1" going to userSubmit
 * and anything else to workSubmit. Both open ResetPasswordActivity on status "1" and pass
 * LoginSign on. Once a code is sent, TimeCount disables the send button for 30 seconds and shows
 * the seconds left.
 */
package com.example.decorate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassWordActivity extends Activity implements View.OnClickListener{
	private EditText phoneNumber;
	private EditText code;
	private Button getIdentifyingcodeTv;
	private Button submit;
	/**
	 * Created once in onCreate with a 30000 ms span and a 1000 ms tick. It is started only after
	 * the server confirms that a code was sent.
	 */
	private TimeCount time;
	/**
	 * Holds the number the code was requested for, and is set only by the send-code branch of
	 * onClick.
	 */
	private String phoneValue;
	/**
	 * mobilePhone and codeNumber are set in the submit branch just before userSubmit or workSubmit
	 * reads them, so those methods depend on that branch running first.
	 */
	private String mobilePhone;
    private String codeNumber;
	private RequestQueue volleyRequestQueue;
	/**
	 * Read once from the intent and compared with "1" on every submit.
	 */
	String loginSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		loginSign = getIntent().getStringExtra("LoginSign"); 
		time = new TimeCount(30000, 1000);
		getIdentifyingcodeTv = (Button) findViewById(R.id.getIdentifyingcode_tv);
		phoneNumber = (EditText) findViewById(R.id.no);
		code = (EditText) findViewById(R.id.code);
		submit = (Button) findViewById(R.id.submit);
		getIdentifyingcodeTv.setOnClickListener(this);
		submit.setOnClickListener(this);
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Both branches run the same checks in the same order, empty fields first and then the
			// phone format. They differ only in which submit method runs.
			if (loginSign.equals("1")) {
				mobilePhone=phoneNumber.getText().toString();
				codeNumber=code.getText().toString();
				if (TextUtils.isEmpty(mobilePhone)|| TextUtils.isEmpty(codeNumber)) {
					Toast.makeText(getApplicationContext(), "手机号或验证码不能为空", Toast.LENGTH_SHORT).show();
				}else if (!checkString(mobilePhone)) {
					Toast.makeText(getApplicationContext(), "手机号的格式错误", Toast.LENGTH_SHORT).show();
				}else {
					userSubmit();
				}
			} else {
				mobilePhone=phoneNumber.getText().toString();
				codeNumber=code.getText().toString();
				if (TextUtils.isEmpty(mobilePhone)|| TextUtils.isEmpty(codeNumber)) {
					Toast.makeText(getApplicationContext(), "手机号或验证码不能为空", Toast.LENGTH_SHORT).show();
				}else if (!checkString(mobilePhone)) {
					Toast.makeText(getApplicationContext(), "手机号的格式错误", Toast.LENGTH_SHORT).show();
				}else {
					workSubmit();
				}
			}
			break;

		case R.id.getIdentifyingcode_tv:
			// The submit branch reads the field again, so the number sent with the code can differ
			// from the one the code was requested for.
			phoneValue = phoneNumber.getText().toString();
			if (TextUtils.isEmpty(phoneValue)) {
				Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (checkString(phoneValue)) {
				getRetrievePassword();
			} else {
				Toast.makeText(getApplicationContext(), "手机号的格式错误", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public void getRetrievePassword() {
		String url="http://203.0.113.10/app/Home/Login/smsCode";
		Map<String, String> param =new HashMap<String, String>();
		param.put("mobile", phoneValue);
		String updateUrl = Tools.getDoGetUrl(url,param);
		// With a null body, this Volley constructor issues a GET to the URL built above.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							String status = jo.getString("status");
							// This endpoint reports success as "ok", while the two submit
							// endpoints use "1" and "0".
							if (status.equals("ok")) {
								Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
								// The countdown starts only on "ok". After a failed send or a
								// network error, the button can be pressed again at once.
								time.start();
							}else {
								Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
							}
							Log.i("status", status);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	public void userSubmit() {
		String url="http://203.0.113.10/app/Home/Login/recAct";
		Map<String, String> param =new HashMap<String, String>();
		param.put("mobile", mobilePhone);
		param.put("sms_code", codeNumber);
		String updateUrl = Tools.getDoGetUrl(url,param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							String status = jo.getString("status");
							String info = jo.getString("info");
							// Status "1" moves on to the reset screen without finishing this one.
							// Status "0" shows the server's info text, and any other value gives
							// no feedback.
							if (status.equals("1")) {
								Intent intent = new Intent(ForgetPassWordActivity.this, ResetPasswordActivity.class);
								intent.putExtra("LoginSign", loginSign);
								startActivity(intent);
							} else if(status.equals("0")){
								Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		volleyRequestQueue.add(jsonObjectRequest);
	}
	/**
	 * Follows the same flow as userSubmit, with the same parameters and status handling. Only the
	 * endpoint differs, and it is chosen when LoginSign is not "1".
	 */
	public void workSubmit() {
		String url="http://203.0.113.10/app/Home/Login/recAct_gz";
		Map<String, String> param =new HashMap<String, String>();
		param.put("mobile", mobilePhone);
		param.put("sms_code", codeNumber);
		String updateUrl = Tools.getDoGetUrl(url,param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							String status = jo.getString("status");
							String info = jo.getString("info");
							if (status.equals("1")) {
								Intent intent = new Intent(ForgetPassWordActivity.this, ResetPasswordActivity.class);
								intent.putExtra("LoginSign", loginSign);
								startActivity(intent);
							} else if(status.equals("0")){
								Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * Drives the send button's countdown. The button is unclickable from the first tick until
	 * onFinish restores it with the resend text.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getIdentifyingcodeTv.setText("重新发送");
			getIdentifyingcodeTv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getIdentifyingcodeTv.setClickable(false);
			// Integer division rounds down, so 15400 ms left shows "15s".
			getIdentifyingcodeTv.setText(millisUntilFinished / 1000 + "s");
		}
	}
	/**
	 * Accepts exactly 11 digits that start with 1 and have 3 to 9 as the second digit.
	 * "13912345678" passes, "12912345678" fails on its second digit, and "1391234567" fails
	 * because it has only 10 digits.
	 */
	private boolean checkString(String s){
		return s.matches("^1[3-9][0-9]\\d{8}$");
	}
}
