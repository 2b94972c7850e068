/*
 * Logs in by phone number and SMS code for one of two parties, chosen by the "LoginSign" extra:
 * "1" selects the user side and any other value the work side. onResume reads that extra and sets
 * the heading, and onClick routes the buttons based on it. Register and forgot-password open their
 * screens with the same sign, the code button checks the number and calls getIdentifyingCode, and
 * login checks both fields and calls userLogin or workLogin. A successful login stores the
 * returned id and party mark through SharedPreferenceService and opens that party's home screen.
 * TimeCount keeps the code button disabled for 30 seconds after a code is sent.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caltarel.util.SharedPreferenceService;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;
import com.caltarel.worker.decorate.WorkActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private RequestQueue volleyRequestQueue;
	private Button register;
	private Button login;
	private TextView forgetPasswordTv;
	/**
	 * Set in onResume, so onClick relies on onResume having run before any button is handled.
	 */
	private String LoginSign;
	private TextView showLoginPeopleTv;
	private EditText phoneNumber;
	private EditText code;
	/**
	 * Number captured when a code is requested; getIdentifyingCode sends it.
	 */
	private String phoneValue;
	private SharedPreferenceService sharedPreferenceService;
	private Button getIdentifyingcodeTv;// 获取验证码按钮
	/**
	 * A single countdown instance, started again each time a code is sent.
	 */
	private TimeCount time;
	/**
	 * Captured on the login click and read by userLogin and workLogin when they build their
	 * requests.
	 */
	private String mobilePhone;
	private String codeNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		volleyRequestQueue = MyApplication.get().getRequestQueue();
		sharedPreferenceService = new SharedPreferenceService(this);
		time = new TimeCount(30000, 1000);// 这里表示30秒,每1000ms扣一次

		register = (Button) findViewById(R.id.register);
		login = (Button) findViewById(R.id.login);
		forgetPasswordTv = (TextView) findViewById(R.id.forget_password_tv);
		showLoginPeopleTv = (TextView) findViewById(R.id.showLoginPeople_tv);
		getIdentifyingcodeTv = (Button) findViewById(R.id.getIdentifyingcode_tv);
		phoneNumber = (EditText) findViewById(R.id.no);
		code = (EditText) findViewById(R.id.code);

		register.setOnClickListener(this);
		login.setOnClickListener(this);
		forgetPasswordTv.setOnClickListener(this);
		getIdentifyingcodeTv.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When relaunched with the clear-top flag, the activity closes itself instead of showing
		// again.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		// onNewIntent does not call setIntent, so this always reads the extra from the intent that
		// created the activity.
		LoginSign = getIntent().getStringExtra("LoginSign");
		if (LoginSign.equals("1")) {
			showLoginPeopleTv.setText("用工方登录");
		} else {
			showLoginPeopleTv.setText("施工方登录");
		}
		super.onResume();

	}

	@Override
	public void onClick(View v) {

		Intent intentRe;
		switch (v.getId()) {
		case R.id.register:
			if (LoginSign.equals("1")) {
				intentRe = new Intent(this, UserRegisterActivity.class);
				intentRe.putExtra("LoginSign", LoginSign);
				startActivity(intentRe);
			} else {
				intentRe = new Intent(this, WorkRegisterActivity.class);
				intentRe.putExtra("LoginSign", LoginSign);
				startActivity(intentRe);
			}
			
			break;

		// An empty number is reported first, then a number that fails checkString; only a valid
		// number triggers the request.
		case R.id.getIdentifyingcode_tv:
			phoneValue = phoneNumber.getText().toString();
			if (TextUtils.isEmpty(phoneValue)) {
				Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if (checkString(phoneValue)) {
				getIdentifyingCode();
			} else {
				Toast.makeText(getApplicationContext(), "手机号的格式错误",
						Toast.LENGTH_SHORT).show();
			}
			break;

		// Both sides run the same checks and differ only in which login request they send.
		case R.id.login:
			if (LoginSign.equals("1")) {
				mobilePhone = phoneNumber.getText().toString();
				codeNumber = code.getText().toString();
				if (TextUtils.isEmpty(mobilePhone)
						|| TextUtils.isEmpty(codeNumber)) {
					Toast.makeText(getApplicationContext(), "手机号或验证码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (checkString(mobilePhone)) {
					userLogin();
				} else {
					Toast.makeText(getApplicationContext(), "手机号的格式错误",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				mobilePhone = phoneNumber.getText().toString();
				codeNumber = code.getText().toString();
				if (TextUtils.isEmpty(mobilePhone)
						|| TextUtils.isEmpty(codeNumber)) {
					Toast.makeText(getApplicationContext(), "手机号或验证码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (checkString(mobilePhone)) {
					workLogin();
				} else {
					Toast.makeText(getApplicationContext(), "手机号的格式错误",
							Toast.LENGTH_SHORT).show();
				}
			}
			
			break;

		case R.id.forget_password_tv:

			Intent intentFp = new Intent(this, ForgetPassWordActivity.class);
			intentFp.putExtra("LoginSign", LoginSign);
			startActivity(intentFp);
			break;
		}

	}

	/**
	 * Requests an SMS code for phoneValue. The string status "ok" counts as sent and starts the
	 * countdown; any other status reports failure and leaves the button enabled.
	 */
	public void getIdentifyingCode() {
		String url = "http://203.0.113.10/didifree/Home/Login/smsCode";
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", phoneValue);

		String updateUrl = Tools.getDoGetUrl(url, param);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {
						String status;
						try {
							status = jo.getString("status");
							if (status.equals("ok")) {
								Toast.makeText(getApplicationContext(), "发送成功",
										Toast.LENGTH_SHORT).show();
								time.start();
							} else {
								Toast.makeText(getApplicationContext(), "发送失败",
										Toast.LENGTH_SHORT).show();
							}
							Log.i("status", status);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	public void userLogin() {
		String url = "http://203.0.113.10/didifree/Home/Login/loginAct";
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobilePhone);
		param.put("sms_code", codeNumber);

		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							String status = jo.getString("status");
							// info is read before status is checked, so a response without it
							// throws JSONException and nothing is shown.
							String info = jo.getString("info");
							// "1" is success and "0" shows the server's message; any other status
							// does nothing.
							if (status.equals("1")) {
								String uid = jo.getString("uid");
								// Stores the returned uid as the user id and calls saveLaborParty
								// and clearConstructionParty. workLogin makes the opposite pair of
								// calls.
								sharedPreferenceService.saveUserId(uid);
								sharedPreferenceService
										.saveLaborParty("LoginSign");
								sharedPreferenceService
										.clearConstructionParty("constructionPartyId");
								Toast.makeText(getApplicationContext(), info,
										Toast.LENGTH_SHORT).show();
								// 登陆
								Intent intentRe = new Intent(LoginActivity.this,
										UserActivity.class);
								startActivity(intentRe);
							} else if (status.equals("0")) {
								Toast.makeText(getApplicationContext(), info,
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	public void workLogin() {
		String url = "http://203.0.113.10/didifree/Home/Login/loginStoreAct";
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobilePhone);
		param.put("sms_code", codeNumber);
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							String status = jo.getString("status");
							String info = jo.getString("info");
							if (status.equals("1")) {
								// The work side returns fid instead of uid, stored through the
								// same saveUserId call.
								String fid = jo.getString("fid");
								sharedPreferenceService.saveUserId(fid);
								sharedPreferenceService
										.saveConstructionParty("LoginSign");
								sharedPreferenceService
										.clearLaborParty("laborPartyId");
								Toast.makeText(getApplicationContext(), info,
										Toast.LENGTH_SHORT).show();
								// 登陆
								Intent intentRe = new Intent(LoginActivity.this,
										WorkActivity.class);
								startActivity(intentRe);
							} else if (status.equals("0")) {
								Toast.makeText(getApplicationContext(), info,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	/** 检验字符串 */
	private boolean checkString(String value) {
		// Accepts exactly 11 digits: 1, then 3–9, then nine more digits. For example,
		// "13812345678" passes, "12812345678" fails on the second digit, and a 10-digit number
		// fails on length.
		return value.matches("^1[3-9][0-9]\\d{8}$");
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getIdentifyingcodeTv.setText("重新发送");
			getIdentifyingcodeTv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getIdentifyingcodeTv.setClickable(false);
			// Integer division truncates, so 29500 ms left shows "29s".
			getIdentifyingcodeTv.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
