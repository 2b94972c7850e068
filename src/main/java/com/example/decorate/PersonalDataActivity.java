/*
 * Loads the current user's profile from a server into four text boxes, validates edits and sends
 * them back. Both requests are Volley GET calls, built by Tools.getDoGetUrl and added to the
 * application-wide request queue. The load response fills shared fields, including prov, town and
 * town_add, which the edit screen never shows. Submitting overwrites the four visible fields from
 * the text boxes and sends them with the loaded location fields. Submitting before the load
 * finishes therefore sends no location.
 */
package com.example.decorate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataActivity extends Activity implements View.OnClickListener{
	
	   private RequestQueue volleyRequestQueue;
	   private SharedPreferences spUserId;
	   /**
	    * Read once in onCreate from the "userIdxml" preferences; it is "" when no userId was
	    * stored, and is sent as the uid parameter on both requests.
	    */
	   private String user_id;
	   private ImageView returnHomePageIv, returnPreviousPageIv;
	   private Button submit;
	   private EditText userName_et, nickName_et, no_et, email_et;
       private String realname;
       private String nickname;
       private String mobile;
       private String email;
       /**
        * prov, town and town_add are only set by the getPersonalData response; submitPersonalData
        * reads them to decide which location parameters to send.
        */
       private String prov;
       private String town;
       private String town_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_data);
		
		volleyRequestQueue = MyApplication.get().getRequestQueue();//获取请求队列
		
		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
		
		spUserId = getSharedPreferences("userIdxml", MODE_PRIVATE);
		user_id = spUserId.getString("userId", "");
		
		userName_et = (EditText) findViewById(R.id.userName_et);
		nickName_et = (EditText) findViewById(R.id.nickName_et);
		no_et = (EditText) findViewById(R.id.no_et);
		email_et = (EditText) findViewById(R.id.email_et);
		submit = (Button) findViewById(R.id.submit);
		// The load starts only after every view is bound, because its response writes into the
		// text boxes.
		submit.setOnClickListener(this);
		
        //个人资料展示接口
		getPersonalData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnHomePage_iv:
			Intent intent = new Intent();
			intent.setClass(this, UserActivity.class);
			startActivity(intent);
			break;
		case R.id.returnPreviousPage_iv:
			finish();
			break;
		case R.id.submit:
			// The text box values go into fields rather than locals, because submitPersonalData
			// reads these fields.
			realname = userName_et.getText().toString();
			nickname = nickName_et.getText().toString();
			mobile = no_et.getText().toString();
			email = email_et.getText().toString();
			// Real name is checked before email, so when both are empty only the real-name toast
			// appears and nothing is sent.
			if (TextUtils.isEmpty(realname) || TextUtils.isEmpty(email)) {
				if (TextUtils.isEmpty(realname)) {
					Toast.makeText(getApplicationContext(), "真实姓名不能为空", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(email)) {
					Toast.makeText(getApplicationContext(), "电子邮箱不能为空", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				// The request is only sent when both required fields are non-empty and the email
				// passes isEmail.
				if (isEmail(email)) {
					//修改资料接口
					submitPersonalData();
				}else {
					Toast.makeText(getApplicationContext(), "邮箱格式错误", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	
    //个人资料修改接口
	public void submitPersonalData() {
		String url = "http://203.0.113.1/didifree/Home/User/editAct";
		Map<String,String> param = new HashMap<String,String>();
		try {
			param.put("uid", user_id);
			// Real name and nickname are URL-encoded here as UTF-8; mobile, email and uid are
			// passed as they are.
			param.put("realname", URLEncoder.encode(realname, "UTF-8"));
			param.put("nickname", URLEncoder.encode(nickname, "UTF-8"));
			param.put("mobile", mobile);
			param.put("email", email);
			// When town_add is the text "null", only city and prov are sent. Any other non-null
			// value also adds town. If it is still null because the profile never loaded, no
			// location is sent.
			if ("null".equals(town_add)) {
				param.put("city", URLEncoder.encode(town, "UTF-8"));
				param.put("prov", URLEncoder.encode(prov, "UTF-8"));
			}else if (town_add != null) {
				param.put("city", URLEncoder.encode(town, "UTF-8"));
				param.put("town", URLEncoder.encode(town_add, "UTF-8"));
				param.put("prov", URLEncoder.encode(prov, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//拼接URL
		String updateUrl = Tools.getDoGetUrl(url,param);
		//进入volley请求
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, 
				new Response.Listener<JSONObject>() {
			@Override
				public void onResponse(JSONObject jo) {
				//请求成功
				try {
					String status = jo.getString("status");
					String info = jo.getString("info");
					// The status "1" shows the server's info message and opens
					// AccountMessageActivity; any other status only shows info. A missing status
					// or info key throws JSONException, which is printed with no toast.
					if (status.equals("1")) {
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(PersonalDataActivity.this, AccountMessageActivity.class);
						startActivity(intent);
					}else {
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Any Volley failure, including a non-JSON body, shows the same network-check
					// toast.
					Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				}
			});
		//添加到请求队列
		volleyRequestQueue.add(jsonObjectRequest);
		
	}
	
	//个人资料展示接口
	public void getPersonalData(){
		String url = "http://203.0.113.1/didifree/Home/User/getUserInfo";
		Map<String,String> param = new HashMap<String,String>();
		param.put("uid", user_id);
		//拼接URL
		String updateUrl = Tools.getDoGetUrl(url,param);
		//进入volley请求
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, 
				new Response.Listener<JSONObject>() {
			@Override
				public void onResponse(JSONObject jo) {
				//请求成功
				try {
					// Keys are read in order, so a missing key stops at that point. The fields
					// before it keep their new values, and none of the text boxes are filled.
					realname = jo.getString("realname");
					nickname = jo.getString("nickname");
					mobile = jo.getString("mobile");
					email = jo.getString("email");
					prov = jo.getString("prov");
					town = jo.getString("town");
					town_add = jo.getString("town_add");
					
					userName_et.setText(realname);
					nickName_et.setText(nickname);
					no_et.setText(mobile);
					email_et.setText(email);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
				}
			});
		//添加到请求队列
		volleyRequestQueue.add(jsonObjectRequest);
	}
	
	//判断邮箱格式是否正确的方法
	public boolean isEmail(String email){
		String str="^([-_]?[a-zA-Z0-9])*@([-_]?[a-zA-Z0-9])+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";  
		Pattern p = Pattern.compile(str);  
		Matcher m = p.matcher(email);  
		// matches() requires the whole string to fit the pattern, not just a substring.
		return m.matches();  
	}

}
