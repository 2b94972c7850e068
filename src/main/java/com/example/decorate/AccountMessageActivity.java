/*
 * Shows the signed-in user's account menu. onCreate reads the stored user id once from the
 * "userIdxml" preferences and routes every menu row and both header icons to this activity's
 * onClick. onClick maps each view id to the activity it opens, and the logout row also clears the
 * stored keys. On each onResume, getPersonalData asks the getUserInfo endpoint for the user's real
 * name and shows it in userName.
 */
package com.example.decorate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.decorate.wxapi.WXPayEntryActivity;
import com.caltarel.util.SharedPreferenceService;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账户信息
 * 
 */
public class AccountMessageActivity extends Activity implements View.OnClickListener {

	private RelativeLayout persondataRl;// 个人资料
	private RelativeLayout myOrderRl;// 我的订单
	private RelativeLayout manageRl;// 标的管理
	private RelativeLayout mycollectRl;// 我的收藏
	private RelativeLayout myinviteRl;// 我的邀请
	private RelativeLayout myfootRl;// 我的足迹
	private RelativeLayout outloginRl;// 退出登录
	private ImageView returnHomePageIv;// 返回首页
	private ImageView returnPreviousPageIv;// 返回上一页

	/**
	 * Read once in onCreate. If the key is absent it is the empty string, and that empty value is
	 * still sent as uid.
	 */
	private String user_id;
	private SharedPreferences spUserId;
	
	private TextView userName;

	/**
	 * Used only by the logout branch of onClick.
	 */
	private SharedPreferenceService se;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountmessage);

		// Same preferences file and key that AlreadyMarkActivity reads, so both screens send the
		// same uid.
		spUserId = getSharedPreferences("userIdxml", MODE_PRIVATE);
		user_id = spUserId.getString("userId", "");
		se = new SharedPreferenceService(AccountMessageActivity.this);

		userName = (TextView)findViewById(R.id.userName);
		
		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);

		persondataRl = (RelativeLayout) findViewById(R.id.persondata_rl);
		myOrderRl = (RelativeLayout) findViewById(R.id.myOrder_rl);
		manageRl = (RelativeLayout) findViewById(R.id.manage_rl);
		mycollectRl = (RelativeLayout) findViewById(R.id.mycollect_rl);
		myinviteRl = (RelativeLayout) findViewById(R.id.myinvite_rl);
		myfootRl = (RelativeLayout) findViewById(R.id.myfoot_rl);
		outloginRl = (RelativeLayout) findViewById(R.id.outlogin_rl);

		persondataRl.setOnClickListener(this);
		myOrderRl.setOnClickListener(this);
		manageRl.setOnClickListener(this);
		mycollectRl.setOnClickListener(this);
		myinviteRl.setOnClickListener(this);
		myfootRl.setOnClickListener(this);
		outloginRl.setOnClickListener(this);
		
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		// Runs every time the screen comes to the foreground, not only the first time, so the name
		// is fetched again whenever the user returns from a screen opened here.
		getPersonalData();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnHomePage_iv:// 返回用户首页
			Intent intenthp = new Intent();
			intenthp.setClass(AccountMessageActivity.this, UserActivity.class);
			startActivity(intenthp);
			break;
		case R.id.returnPreviousPage_iv:// 返回上一页
			finish();
			break;
		case R.id.persondata_rl:
			Intent intent = new Intent();
			intent.setClass(AccountMessageActivity.this,
					PersonalDataActivity.class);
			startActivity(intent);
			break;
		case R.id.myOrder_rl:
			Intent intentMo = new Intent();
			intentMo.setClass(AccountMessageActivity.this,
					WXPayEntryActivity.class);
			startActivity(intentMo);
			break;
		case R.id.manage_rl:
			Intent intentMm = new Intent();
			intentMm.setClass(AccountMessageActivity.this,
					AlreadyMarkActivity.class);
			startActivity(intentMm);
			break;
		case R.id.mycollect_rl:
			Intent intentMc = new Intent();
			intentMc.setClass(AccountMessageActivity.this,
					MyCollectActivity.class);
			startActivity(intentMc);
			break;
		case R.id.myinvite_rl:
			Intent intentMi = new Intent();
			intentMi.setClass(AccountMessageActivity.this,
					MyInviteTender.class);
			startActivity(intentMi);
			break;
		case R.id.myfoot_rl:
			Intent intentMf = new Intent();
			intentMf.setClass(AccountMessageActivity.this,
					MyFootActivity.class);
			startActivity(intentMf);
			break;
		case R.id.outlogin_rl:

			// The two keys are cleared before MainActivity is started.
			se.clearUserId("userId");
			se.clearLaborParty("laborPartyId");
			Intent intentOl = new Intent();
			intentOl.setClass(AccountMessageActivity.this, MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
			// task, and finish() then removes this screen too.
			intentOl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentOl);
			finish();
			break;
		}
	}
	
	public void getPersonalData() {
		RequestQueue volleyRequestQueue  = MyApplication.get().getRequestQueue();
		String url = getResources().getString(R.string.getUserInfo);
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", user_id);
		// The base URL comes from string resources and the map holds only uid. The request URL is
		// whatever Tools.getDoGetUrl returns for them.
		String updateUrl = Tools.getDoGetUrl(url, param);
		// With a null request body, Volley sends this request as a GET. A body that does not parse
		// as a JSON object goes to the error listener instead.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				updateUrl, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {
						try {
							// getString throws if realname is missing. In that case userName keeps
							// its previous text and only a stack trace is printed.
							String realname = jo.getString("realname");
							userName.setText(realname);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Every Volley failure, parse errors included, shows this same network
						// toast.
						Toast.makeText(getApplicationContext(),"请检查您的网络连接", Toast.LENGTH_SHORT).show();
					}
				});

		volleyRequestQueue.add(jsonObjectRequest);
	}
	
	

}
