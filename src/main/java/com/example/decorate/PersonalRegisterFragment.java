/*
 * Application form for an individual contractor, written so subclasses can swap the form.
 * onCreateView calls the overridable createForm, which inflates the layout and assigns the shared
 * fields and buttons, and then wires the clicks. The code button checks the phone and requests an
 * SMS code; a successful send starts a 30-second countdown that keeps the button disabled. Submit
 * reads every field, validates it, and sends a GET whose query holds the phone, encoded name, code
 * and whatever putType adds. Status "1" in the reply opens WorkActivity.
 */
package com.example.decorate;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;
import com.caltarel.worker.decorate.WorkActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 施工方个人申请
 */
public class PersonalRegisterFragment extends Fragment implements View.OnClickListener {

	/**
	 * Protected so a subclass's createForm can assign them; onCreateView needs getCodeBt and
	 * registerBt set once createForm returns.
	 */
	protected EditText userNameEt;
	protected EditText noEt;
	protected EditText codeEt;
	protected Button getCodeBt;
	protected Button registerBt;
	/**
	 * Filled from the form in onClick before checkName runs, so overrides see the value just
	 * submitted.
	 */
	protected String userName;
	private String mobilePhone;
	private String codeNumber;
	// 验证的手机
	private String phoneValue;
	// 手机验证码的倒计时器类
	private TimeCount time;
	private RequestQueue volleyRequestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		// 30,000 ms in all, ticking every 1,000 ms.
		time = new TimeCount(30000, 1000);
		// The listeners below attach to whatever buttons createForm assigned, so subclass forms
		// get the same behaviour.
		View view = createForm(inflater);
		getCodeBt.setOnClickListener(this);
		registerBt.setOnClickListener(this);
		return view;
	}

	// 申请表单
	protected View createForm(LayoutInflater inflater) {
		// Inflated without a parent, so layout parameters on the layout's root are not applied.
		View view = inflater.inflate(R.layout.personal_register, null);
		userNameEt = (EditText) view.findViewById(R.id.userName_et);
		noEt = (EditText) view.findViewById(R.id.no_et);
		codeEt = (EditText) view.findViewById(R.id.code_et);
		getCodeBt = (Button) view.findViewById(R.id.getCode_bt);
		registerBt = (Button) view.findViewById(R.id.register);
		return view;
	}

	// 检查称呼，通过时返回null
	protected String checkName() {
		return TextUtils.isEmpty(userName) ? "称呼不能为空" : null;
	}

	// 申请的类型
	protected void putType(Map<String, String> param) throws UnsupportedEncodingException {
		// The base type is "2"; subclasses replace it and may add fields.
		param.put("type", "2");
	}

	@Override
	public void onClick(View v) {
		// 立即申请
		if (v == registerBt) {
			mobilePhone = noEt.getText().toString();
			userName = userNameEt.getText().toString();
			codeNumber = codeEt.getText().toString();
			// The name check runs here, but its message shows only when the phone is not empty;
			// messages come in the order empty phone, name, empty code, bad phone format.
			String nameError = checkName();
			if (TextUtils.isEmpty(mobilePhone)) {
				Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (nameError != null) {
				Toast.makeText(getActivity(), nameError, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(codeNumber)) {
				Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else if (checkString(mobilePhone)) {
				workRegister();
			} else {
				Toast.makeText(getActivity(), "手机号的格式错误", Toast.LENGTH_SHORT).show();
			}
		// 获取验证码
		} else if (v == getCodeBt) {
			// Kept apart from mobilePhone, which submit reads again from the field.
			phoneValue = noEt.getText().toString();
			if (TextUtils.isEmpty(phoneValue)) {
				Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (checkString(phoneValue)) {
				getIdentifyingCode();
			} else {
				Toast.makeText(getActivity(), "手机号的格式错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 施工方注册
	public void workRegister() {
		String url = "http://203.0.113.10/didifree/Home/Login/regAct_gz";
		Map<String, String> param = new HashMap<String, String>();
		try {
			param.put("mobile", mobilePhone);
			// The name is URL-encoded because getDoGetUrl appends values unchanged; the phone has
			// already passed the digits-only format check.
			param.put("realname", URLEncoder.encode(userName, "UTF-8"));
			param.put("sms_code", codeNumber);
			putType(param);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jo) {
				try {
					String status = jo.getString("status");
					String info = jo.getString("info");
					Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
					// Only the string "1" counts as success; any other status shows info and stays
					// on the form.
					if (status.equals("1")) {
						Intent intent = new Intent(getActivity(), WorkActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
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
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jo) {
				try {
					String status = jo.getString("status");
					// 返回ok代表发送成功
					if (status.equals("ok")) {
						Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
						// The countdown starts only after the server confirms the send.
						time.start();
					} else {
						Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When time runs out the button shows the resend label and accepts taps again.
			getCodeBt.setText("重新发送");
			getCodeBt.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabled on every tick, which keeps it off from the first tick onward; 29,400 ms
			// left shows "29s".
			getCodeBt.setClickable(false);
			getCodeBt.setText(millisUntilFinished / 1000 + "s");
		}
	}

	// 验证手机号
	private boolean checkString(String s) {
		// Accepts 11 digits starting with 1 whose second digit is 3 to 9: 13912345678 passes,
		// 12512345678 fails on the second digit, and a 10-digit number fails on length.
		return s.matches("^1[3-9][0-9]\\d{8}$");
	}
}
