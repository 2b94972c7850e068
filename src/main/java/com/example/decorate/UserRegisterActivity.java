/*
 * Runs user sign-up. The user enters a phone number, a name and an SMS code and picks a province,
 * city and district on three linked wheels. Tapping the code button validates the number and
 * requests a code; on success a 30 second TimeCount locks that button. Tapping register validates
 * the fields, and userRegister then sends them with the selected region as a GET query, opening
 * UserActivity when the status is 1. The wheels share the inherited current-name fields: each
 * wheel change rewrites them, and userRegister reads them at send time.
 */
package com.example.decorate;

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
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;
import com.caltarel.wheel.widget.OnWheelChangedListener;
import com.caltarel.wheel.widget.WheelView;
import com.caltarel.wheel.widget.adapter.ArrayWheelAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class UserRegisterActivity extends ProvinceCityMessageActivity implements
		View.OnClickListener, OnWheelChangedListener {

	private Button registerBt;
	private EditText noEt;
	private EditText userNameEt;
	private EditText codeEt;
	private Button getCodeBt;
	private TextView haveAccountTv;
	/**
	 * Passed through unchanged to LoginActivity when the existing-account link is tapped. It is
	 * null if the starting intent had no such extra.
	 */
	private String LoginSign;
	/**
	 * Read from the phone field on each register tap. It is separate from phoneValue, which holds
	 * the number used for the last code request, so the two differ if the field was edited in
	 * between.
	 */
	private String mobilePhone;
	// 验证码
	private String codeNumber;
	// 称呼
	private String userName;
	/**
	 * 城市滚轮控件
	 */
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	// 验证的手机
	private String phoneValue;
	// 手机验证码的倒计时器类
	private TimeCount time;
	private RequestQueue volleyRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		// 30 seconds in 1 second steps. This one instance is created here and reused for every
		// successful code request.
		time = new TimeCount(30000, 1000);
		haveAccountTv = (TextView) findViewById(R.id.haveAccount_tv);
		noEt = (EditText) findViewById(R.id.no_et);
		userNameEt = (EditText) findViewById(R.id.userName_et);
		codeEt = (EditText) findViewById(R.id.code_et);
		getCodeBt = (Button) findViewById(R.id.getCode_bt);
		registerBt = (Button) findViewById(R.id.register);
		haveAccountTv.setOnClickListener(this);
		registerBt.setOnClickListener(this);
		getCodeBt.setOnClickListener(this);

		// 接收表示是哪个Activity跳转的意图过来的标志
		LoginSign = getIntent().getStringExtra("LoginSign");

		// 初始化控件
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);

		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// Must come after the three wheels are bound, since it sets their adapters and the initial
		// selection.
		setUpData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 立即注册 
		case R.id.register:
			// These three fields are set here and read later by userRegister, so they must be
			// assigned before it is called.
			mobilePhone = noEt.getText().toString();
		    codeNumber = codeEt.getText().toString();
		    userName = userNameEt.getText().toString();
			// Only the first empty field is reported, checked in the order phone, name, code. The
			// format check runs only when all three are filled.
			if (TextUtils.isEmpty(mobilePhone)
					|| TextUtils.isEmpty(userName)
					|| TextUtils.isEmpty(codeNumber)) {
				if (TextUtils.isEmpty(mobilePhone)) {
					Toast.makeText(getApplicationContext(), "手机号不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(userName)) {
					Toast.makeText(getApplicationContext(), "称呼不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(codeNumber)) {
					Toast.makeText(getApplicationContext(), "验证码不能为空",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// 手机验证
				if (checkString(mobilePhone)) {
					userRegister();
				} else {
					Toast.makeText(getApplicationContext(), "手机号的格式错误",
							Toast.LENGTH_SHORT).show();
				}	
			}
			break;
        // 使用已有帐号
		case R.id.haveAccount_tv:
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("LoginSign", LoginSign);
			startActivity(intent);
			break;
		// 获取验证码的操作
		case R.id.getCode_bt:
			 
			// The number is captured at tap time and is the one getIdentifyingCode sends.
			phoneValue = noEt.getText().toString();
			if (TextUtils.isEmpty(phoneValue)) {
				Toast.makeText(getApplicationContext(), "手机号不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// 手机验证
				if (checkString(phoneValue)) {
					getIdentifyingCode();
				} else {
					Toast.makeText(getApplicationContext(), "手机号的格式错误",
							Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 滚轮的改变事件
	 * 
	 * @see com.caltarel.wheel.widget.OnWheelChangedListener#onChanged(com.caltarel.wheel.widget.WheelView,
	 *      int, int)
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// 当选项发生改变时，给初始化数据赋值
		if (wheel == mViewProvince) {
			// A province change rebuilds the city wheel, which in turn rebuilds the district
			// wheel, so both fall back to their first entries.
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// Only the district branch uses newValue directly. It indexes the current city's
			// district array, then looks up that district's zip code.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}

	/**
	 * 页面数据的初始化
	 */
	private void setUpData() {
		// Fills the inherited province list and maps that the wheels read below.
		initProvinceDatas();

		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		// Each wheel shows one row at a time.
		mViewProvince.setVisibleItems(1);
		mViewCity.setVisibleItems(1);
		mViewDistrict.setVisibleItems(1);

		updateCities();
		updateAreas();
	}

	/**
	 * 更新区域的选项以及当前区域
	 */
	private void updateAreas() {
		// Uses the city wheel's position to pick from the current province's city array, so
		// mCurrentProviceName must already be set.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// A city with no district entry gets a single blank option, so the wheel still has one
		// item and index 0 stays valid.
		if (areas == null) {
			areas = new String[] { "" };
		}
		mCurrentDistrictName = areas[0];

		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * 更新城市的选项以及当前城市
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Resetting to the first city before updateAreas keeps the city index in range for the new
		// province's array.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}
	
	// 用户注册
   public void userRegister() {
	  
	   String url = "http://203.0.113.10/didifree/Home/Login/regAct";
	    Map<String, String> param = new HashMap<String, String>();
	    // The name and region names are percent-encoded as UTF-8 here; mobile and sms_code are
	    // added exactly as typed.
	    try {
			param.put("mobile", mobilePhone);
			param.put("realname", URLEncoder.encode(userName,"UTF-8"));
			param.put("sms_code", codeNumber);
			// For the seven listed names, the district choice is sent as city and no dist is sent;
			// every other province sends all three levels. For example, province 上海 sends prov 上海
			// with city set to the chosen district name.
			if(mCurrentProviceName.equals("北京") || mCurrentProviceName.equals("天津")
					||mCurrentProviceName.equals("上海") ||mCurrentProviceName.equals("重庆")
					||mCurrentProviceName.equals("香港") ||mCurrentProviceName.equals("澳门")
					||mCurrentProviceName.equals("台湾")){
				param.put("prov", URLEncoder.encode(mCurrentProviceName, "UTF-8"));
				param.put("city", URLEncoder.encode(mCurrentDistrictName, "UTF-8"));
			}else {
				param.put("prov", URLEncoder.encode(mCurrentProviceName, "UTF-8"));
				param.put("city", URLEncoder.encode(mCurrentCityName, "UTF-8"));
				param.put("dist", URLEncoder.encode(mCurrentDistrictName, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e1) {
			// Java always supports UTF-8, so this branch is not reached in practice.
			e1.printStackTrace();
		}
	  
	    //将get方式带的参数传到地址中
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null,                 
	               new Response.Listener<JSONObject>() {  
	           @Override  
	           public void onResponse(JSONObject jo) { 
	           	try {
	           		String status = jo.getString("status");
					String info = jo.getString("info");
					// Status 1 shows the server's info and opens UserActivity; 0 shows the info
					// only; any other value shows nothing. This screen stays on the back stack.
					if (status.equals("1")) {
						   Toast.makeText(getApplicationContext(),info, Toast.LENGTH_SHORT).show();
						   Intent intentRe = new Intent(UserRegisterActivity.this, UserActivity.class);
						   startActivity(intentRe);
						} else if (status.equals("0")) {
						   Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();  
					}
	           		
					} catch (JSONException e) {
						// A missing status or info key lands here and is only logged.
						e.printStackTrace();
					}
	           }  
	       }, new Response.ErrorListener() {  
	           @Override  
	           public void onErrorResponse(VolleyError error) {  
	                   Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();  
	           }  
	       });  
	    volleyRequestQueue.add(jsonObjectRequest);
		
	}
	
   // 获取验证码的方法
   public void getIdentifyingCode() {
	   
	   String url = "http://203.0.113.10/didifree/Home/Login/smsCode";
	    Map<String, String> param = new HashMap<String, String>();
	   
		param.put("mobile", phoneValue);
	    //将get方式带的参数传到地址中
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null,                 
	               new Response.Listener<JSONObject>() {  
	           @Override  
	           public void onResponse(JSONObject jo) { 
	           	try {
					String status = jo.getString("status");
					// 如果返回的是ok代表发送成功
					if (status.equals("ok")) {
						Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
						// The countdown starts only on an ok status, so the button stays tappable
						// after a failed send.
						time.start();
					} else {
						Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();  
					}
					// Logs the raw status under the tag status for every parsed response.
					Log.i("status", status);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	           }  
	       }, new Response.ErrorListener() {
	           @Override  
	           public void onErrorResponse(VolleyError error) {  
	                   Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();  
	           }  
	       });  
	    volleyRequestQueue.add(jsonObjectRequest);
		
	}
	
	
	/**
	 * Inner class, so it can reach the enclosing activity's getCodeBt field.
	 */
	class TimeCount extends CountDownTimer {
	    
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

	
		@Override
		public void onFinish() {
			// After the full 30 seconds the button is re-enabled and relabeled to resend.
			getCodeBt.setText("重新发送");
			getCodeBt.setClickable(true);
		}

		
		@Override
		public void onTick(long millisUntilFinished) {
			getCodeBt.setClickable(false);
			getCodeBt.setText(millisUntilFinished / 1000 + "s");
		}

	}
	
	// 验证手机号的方法
	   private boolean checkString(String s) {
	       // Accepts exactly 11 digits: 1, then one of 3 to 9, then nine more digits. 13000000000
	       // passes; 12000000000 fails on the second digit; a 10-digit string fails on length.
	       return s.matches("^1[3-9][0-9]\\d{8}$");
	   }

}
