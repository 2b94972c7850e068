/*
 * Withdrawal application form for the foreman. onCreate reads the stored user id, sets up a
 * 30-second TimeCount, binds the form and calls getDrawCashApplyMessage to prefill name, ID card
 * number, bank, card number, available amount and phone from the server. The code button checks
 * the phone with checkString, then getIdentifyingCode requests an SMS code and starts the
 * countdown on success. Submit copies every field into member strings before submit() sends them
 * with the user id; a status of "1" opens AccountMessageWorkActivity and closes this screen.
 */
package com.caltarel.worker.decorate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.example.decorate.R;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositApplyActivity extends Activity implements View.OnClickListener {

	private RequestQueue volleyRequestQueue;
	private SharedPreferences spUserId;
	private String user_id;
	private EditText userName_et;
	private EditText cardIdNo_et;
	private EditText openAccountBank_et;
	private EditText cardNo_et;
	private EditText money_et;
	private EditText no_et;
	private EditText verificationCode_et;
	private Button getVerificationCode;
	private Button submit;
	private TextView realIncome_tv;
	/**
	 * Countdown that keeps the code button disabled between SMS requests; the single instance is
	 * restarted for each successful send.
	 */
	private TimeCount time;

	/**
	 * phoneValue holds the number used for the SMS request, while phoneNumber is read again from
	 * the same field at submit time, so editing the field between the two changes what is
	 * submitted.
	 */
	private String phoneValue;
	private String userName;
	private String cardIdNo;
	private String openAccountBank;
	private String cardNo;
	private String money;
	private String phoneNumber;
	private String codeNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deposit_apply);

		volleyRequestQueue = MyApplication.get().getRequestQueue();

		spUserId = getSharedPreferences("userIdxml", MODE_PRIVATE);
		user_id = spUserId.getString("userId", "");

		// 30000 ms in total with a 1000 ms tick gives about thirty label updates before the button
		// is enabled again.
		time = new TimeCount(30000, 1000);

		userName_et = (EditText) findViewById(R.id.userName_et);
		cardIdNo_et = (EditText) findViewById(R.id.cardIdNo_et);
		openAccountBank_et = (EditText) findViewById(R.id.openAccountBank_et);
		cardNo_et = (EditText) findViewById(R.id.cardNo_et);
		money_et = (EditText) findViewById(R.id.money_et);
		no_et = (EditText) findViewById(R.id.no_et);
		verificationCode_et = (EditText) findViewById(R.id.verificationCode_et);
		getVerificationCode = (Button) findViewById(R.id.getVerificationCode);
		submit = (Button) findViewById(R.id.submit);

		getVerificationCode.setOnClickListener(this);
		submit.setOnClickListener(this);
		realIncome_tv = (TextView) findViewById(R.id.realIncome_tv);

		// Prefill starts at once, so text typed before the response arrives is overwritten by the
		// server values.
		getDrawCashApplyMessage();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Values are captured at click time, and submit() reads these member fields rather
			// than the views.
			userName = userName_et.getText().toString();
			cardIdNo = cardIdNo_et.getText().toString();
			openAccountBank = openAccountBank_et.getText().toString();
			cardNo = cardNo_et.getText().toString();
			money = money_et.getText().toString();
			phoneNumber = no_et.getText().toString();
			codeNumber = verificationCode_et.getText().toString();
			submit();
			break;
		case R.id.getVerificationCode:
			phoneValue = no_et.getText().toString();
			// Empty input and a bad format get different messages; only a number that passes
			// checkString leads to a request.
			if (TextUtils.isEmpty(phoneValue)) {
				Toast.makeText(getApplicationContext(), "手机号不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (checkString(phoneValue)) {
				getIdentifyingCode();
			} else {
				Toast.makeText(getApplicationContext(), "手机号的格式错误",
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 获得此页面的信息
	 */
	public void getDrawCashApplyMessage() {
		// 1,提现申请接口:ajaxGetMyCash
		// 2,传递参数：fid 工长用户id
		// 3,接口下参数:infos-mobile 预留手机号，shengyu 可提现金额，real_income 实际到账金额,
		// bankList-realName 姓名,card_num 身份证号,bank_name 开户行,bank_num 卡号
		String url = "http://203.0.113.10/didifree/Home/Foreman/ajaxGetMyCash";
		Map<String, String> param = new HashMap<String, String>();
		param.put("fid", user_id);
		String updateUrl = Tools.getDoGetUrl(url, param);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {

						try {
							// All keys are read before any view is touched, so a missing key in
							// either object throws before the first setText and leaves the whole
							// form unchanged.
							JSONObject jsonInfo = jo.getJSONObject("infos");
							String mobile = jsonInfo.getString("mobile");
							String shengyu = jsonInfo.getString("shengyu");
							String real_income = jsonInfo
									.getString("real_income");

							JSONObject jsonBankList = jo
									.getJSONObject("bankList");
							String realName = jsonBankList
									.getString("realName");
							String card_num = jsonBankList
									.getString("card_num");
							String bank_name = jsonBankList
									.getString("bank_name");
							String bank_num = jsonBankList.getString("bank_num");

							userName_et.setText(realName);
							cardIdNo_et.setText(card_num);
							openAccountBank_et.setText(bank_name);
							cardNo_et.setText(bank_num);
							money_et.setText(shengyu);
							no_et.setText(mobile);
							// The fee rate is fixed label text; the amount shown is the server's
							// real_income and is not computed here.
							realIncome_tv
									.setText("每次提现将扣除1.5%的手续费,实际到账" + real_income + "元");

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

	// 获取验证码
	public void getIdentifyingCode() {
		String url = "http://203.0.113.10/didifree/Home/Login/smsCode";
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", phoneValue);
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {

						try {
							String status = jo.getString("status");
							// This endpoint reports success with "ok", while drawMoneyAct uses
							// "1"; the countdown starts only on success, so a failed send leaves
							// the button usable.
							if (status.equals("ok")) {
								Toast.makeText(getApplicationContext(), "发送成功",
										Toast.LENGTH_SHORT).show();
								time.start();
							}else{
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

	// 检测手机号的格式
	private boolean checkString(String s) {
		// Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits; a
		// number whose second digit is 2, or one with 10 digits, fails.
		String regex = "^1[3-9][0-9]\\d{8}$";// 手机号码的正则表达式
		if (s.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each tick shows the whole seconds left and keeps the code button unclickable; the finish
	 * resets the label and makes the button clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getVerificationCode.setText("重新发送");
			getVerificationCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getVerificationCode.setClickable(false);
			// Integer division truncates, so 29,400 ms left shows as "29s".
			getVerificationCode.setText(millisUntilFinished / 1000 + "s");
		}
	}

	// 提交必要信息
	public void submit() {
		// 1,提交提现接口:drawMoneyAct
		// 2,传递参数：fid 工长用户id，realname 姓名，card_num 身份证号，bank_name 开户行，mobile
		// 预留电话，bank_num 银行卡号，my_cash 提现金额，sms_code 短信验证码
		// 3,接口下参数:status 状态(1成功)，info 提示信息
		String url = "http://203.0.113.10/didifree/Home/Foreman/drawMoneyAct";
		Map<String, String> param = new HashMap<String, String>();
		try {
			param.put("fid", user_id);
			// Only the name and the bank name are URL-encoded as UTF-8 here; the other values go
			// into the map as typed.
			param.put("realname", URLEncoder.encode(userName, "UTF-8"));
			param.put("card_num", cardIdNo);
			param.put("bank_name", URLEncoder.encode(openAccountBank, "UTF-8"));
			param.put("mobile", phoneNumber);
			param.put("bank_num", cardNo);
			param.put("my_cash", money);
			param.put("sms_code", codeNumber);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected; if it were
			// reached, parameters after the failing put would be missing from the map.
			e.printStackTrace();
		}
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {
						String status;
						try {
							status = jo.getString("status");
							String info= jo.getString("info");
							if (status.equals("1")) {
								Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
								// finish() after starting the account screen removes this form
								// from the back stack, so pressing back does not return to a
								// submitted form.
								Intent intent =new Intent(DepositApplyActivity.this,AccountMessageWorkActivity.class);
								startActivity(intent);
								finish();
							}else{
								// On any other status the form stays filled so the user can
								// correct it and submit again.
								Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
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
}
