/*
 * Lets the user set a new password: onClick validates the two entered fields and, depending on the
 * "LoginSign" extra read in onCreate, sends the password to one of two server endpoints through
 * the shared Volley queue. On each click the EditText values are copied into passwd and cfPasswd,
 * and userUpdatePassword or workUpdatePassword then read passwd when building the request. Each
 * request's listener parses a status/info JSON object and shows info as a toast, and may close the
 * activity. A network error only shows a toast.
 */
package com.example.decorate;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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

public class ResetPasswordActivity extends Activity implements View.OnClickListener {

	private Button updatePassword;
	private EditText passwd_et; // 新密码
	private EditText cfPasswd_et; // 确认密码
	private String passwd;
	private String cfPasswd;
	private RequestQueue volleyRequestQueue;
	private String loginSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		// The queue comes from the application object, so this screen's requests share it with
		// other screens.
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		// This extra selects the endpoint in onClick: "1" uses userUpdatePassword and any other
		// value uses workUpdatePassword. onClick calls equals on it, so the launching Intent has
		// to supply it.
		loginSign = this.getIntent().getStringExtra("LoginSign");
		updatePassword = (Button) findViewById(R.id.updatePassword);
		passwd_et = (EditText) findViewById(R.id.passwd_et);
		cfPasswd_et = (EditText) findViewById(R.id.cfPasswd_et);
		updatePassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updatePassword:
			// Both fields are read fresh on every click and kept in fields, because the request
			// methods read passwd instead of taking it as an argument.
			passwd = passwd_et.getText().toString();
			cfPasswd = cfPasswd_et.getText().toString();
			if (loginSign.equals("1")) {
				// The request is sent only when both fields are non-empty, identical and at least
				// six characters long; because they must be equal, one length check covers both.
				if (!TextUtils.isEmpty(passwd) && !TextUtils.isEmpty(cfPasswd)
						&& passwd.equals(cfPasswd) && passwd.length() >= 6) {
					userUpdatePassword();
				} else {
					// Otherwise the first failing check picks the toast: empty new password, then
					// empty confirmation, then mismatch, then length. For example, "abcdef" and
					// "abcdeg" report a mismatch, while "abc" in both fields reports that the new
					// password is shorter than six characters.
					if (TextUtils.isEmpty(passwd)) {
						Toast.makeText(this.getApplicationContext(), "新密码不能为空",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(cfPasswd)) {
						Toast.makeText(this.getApplicationContext(), "确认密码不能为空",
								Toast.LENGTH_SHORT).show();
					} else if (!passwd.equals(cfPasswd)) {
						Toast.makeText(this.getApplicationContext(), "两次密码不一致",
								Toast.LENGTH_SHORT).show();
					} else if (passwd.length() < 6) {
						Toast.makeText(this.getApplicationContext(), "新密码不能小于六位",
								Toast.LENGTH_SHORT).show();
					} else if (cfPasswd.length() < 6) {
						Toast.makeText(this.getApplicationContext(), "确认密码不能小于六位",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Same checks and messages as the branch above; only the request method differs.
				if (!TextUtils.isEmpty(passwd) && !TextUtils.isEmpty(cfPasswd)
						&& passwd.equals(cfPasswd) && passwd.length() >= 6) {
					workUpdatePassword();
				} else {
					if (TextUtils.isEmpty(passwd)) {
						Toast.makeText(this.getApplicationContext(), "新密码不能为空",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(cfPasswd)) {
						Toast.makeText(this.getApplicationContext(), "确认密码不能为空",
								Toast.LENGTH_SHORT).show();
					} else if (!passwd.equals(cfPasswd)) {
						Toast.makeText(this.getApplicationContext(), "两次密码不一致",
								Toast.LENGTH_SHORT).show();
					} else if (passwd.length() < 6) {
						Toast.makeText(this.getApplicationContext(), "新密码不能小于六位",
								Toast.LENGTH_SHORT).show();
					} else if (cfPasswd.length() < 6) {
						Toast.makeText(this.getApplicationContext(), "确认密码不能小于六位",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	public void userUpdatePassword() {
		// The new password goes in a "password" parameter that Tools.getDoGetUrl combines with
		// this base URL. Passing null as the JSON body makes Volley send a GET.
		String url = "http://203.0.113.10/didifree/Home/Login/setAct";
		Map userCheckMap = new HashMap<String, String>();
		userCheckMap.put("password", passwd);
		String userCheckUrl = Tools.getDoGetUrl(url, userCheckMap);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				userCheckUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							// 获得服务端返回的信息
							String status = jo.getString("status");
							String info = jo.getString("info");
							// 弹出对话框显示服务端的返回信息
							if (status.equals("1")) {
								Toast.makeText(
										ResetPasswordActivity.this
												.getApplicationContext(), info,
										Toast.LENGTH_SHORT).show();
								ResetPasswordActivity.this.finish();
							} else if (status.equals("0")) {
								Toast.makeText(
										ResetPasswordActivity.this
												.getApplicationContext(), info,
										Toast.LENGTH_SHORT).show();
								ResetPasswordActivity.this.finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley failures such as no connection or a timeout end up here, and the
						// screen stays open so the user can retry.
						Toast.makeText(
								ResetPasswordActivity.this
										.getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		// The request runs asynchronously, and Volley delivers the listeners on the main thread,
		// so they can show toasts and finish the activity directly.
		volleyRequestQueue.add(jsonObjectRequest);
	}

	public void workUpdatePassword() {
		// Same flow as userUpdatePassword against a different endpoint; only the handling of
		// status "0" differs.
		String url = "http://203.0.113.10/didifree/Home/Login/setAct_gz";
		Map userCheckMap = new HashMap<String, String>();
		userCheckMap.put("password", passwd);
		String userCheckUrl = Tools.getDoGetUrl(url, userCheckMap);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				userCheckUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							// 获得服务端返回的信息
							String status = jo.getString("status");
							String info = jo.getString("info");
							// 弹出对话框显示服务端的返回信息
							if (status.equals("1")) {
								Toast.makeText(
										ResetPasswordActivity.this
												.getApplicationContext(), info,
										Toast.LENGTH_SHORT).show();
								ResetPasswordActivity.this.finish();
							} else if (status.equals("0")) {
								Toast.makeText(
										ResetPasswordActivity.this
												.getApplicationContext(), info,
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								ResetPasswordActivity.this
										.getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		volleyRequestQueue.add(jsonObjectRequest);
	}
}
