/*
 * Lets the user rate an order on two star bars, add a comment and submit the review. onCreate
 * reads the order and worker ids from the intent and the user id from the "userIdxml" preferences,
 * then wires the listeners. The rating listeners store whole-star counts in fields, which onClick
 * checks before calling submitOrderApprise. That method sends every value as GET query parameters.
 * A status of "1" shows the server's info, closes this screen and opens WXPayEntryActivity; a
 * status of "0" shows the info and stays.
 */
package com.example.decorate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AppraiseOrderActivity extends Activity implements View.OnClickListener{

	private RatingBar technologyBar,serverBar;
	/**
	 * Whole stars taken from the bars; each stays 0 until its bar reports a change.
	 */
	private int technologyStarNo,serverStarNo;
	private EditText descripeEt;
	/**
	 * describe is read from the text field when submit is clicked.
	 */
	private String id ,describe,workId;
	private Button submit;
	private RequestQueue volleyRequestQueue;
    private String user_id;
    private SharedPreferences  spUserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apprase_order);	
		volleyRequestQueue = MyApplication.get().getRequestQueue();		
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        workId = intent.getStringExtra("workId");		
        spUserId=getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
        // Falls back to an empty string when no user id has been saved.
        user_id = spUserId.getString("userId", "");
		technologyBar = (RatingBar) findViewById(R.id.technologyBar);
		technologyBar.setOnRatingBarChangeListener(new technologyBarChangeListenerImpl());
		serverBar = (RatingBar) findViewById(R.id.serverBar);
		serverBar.setOnRatingBarChangeListener(new serverBarChangeListenerImpl());
		descripeEt = (EditText) findViewById(R.id.descripe);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);		
	}

	// 技术实现RatingBar状态改变监听器
	private class technologyBarChangeListenerImpl implements
			RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The cast drops the fraction, so a rating of 2.5 is stored as 2.
			technologyStarNo = (int) rating;
		}
	}
	// 服务实现RatingBar状态改变监听器
	private class serverBarChangeListenerImpl implements
			RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			serverStarNo = (int) rating;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			describe = descripeEt.getText().toString();
			// Blocked only when both bars are zero; rating one bar is enough, and the other is
			// sent as 0.
			if (technologyStarNo == 0 && serverStarNo == 0) {
				Toast.makeText(getApplicationContext(), "请给施工方打分", Toast.LENGTH_SHORT).show();
			}else{
				submitOrderApprise();
			}
			break;
		default:
			break;
		}
	}
	/*
	 * 提交评价
	 */
	public void submitOrderApprise(){
		String url = "http://203.0.113.10/didifree/Home/Order/evaluate";
		Map<String, String> param = new HashMap<String, String>();
		try {
			param.put("uid", user_id);
			param.put("order_id", id);
			param.put("worker_id",workId);
			//解决中文入参问题
			param.put("message", URLEncoder.encode(describe, "UTF-8"));
			param.put("score", String.valueOf(technologyStarNo));
			param.put("new_score", String.valueOf(serverStarNo));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject jo) {
				try {
					// Both keys are required; if either is missing, getString throws, the error is
					// only logged, and nothing is shown.
					String status = jo.getString("status");
					String info = jo.getString("info");
					if(status.equals("1")){
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
						// finish() removes this screen from the back stack, and the started
						// activity still opens, so Back does not return to the submitted form.
						finish();
						Intent intent= new Intent(AppraiseOrderActivity.this, com.example.decorate.wxapi.WXPayEntryActivity.class);
						startActivity(intent);
						
					}else if (status.equals("0")) {
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shown for any Volley failure, which includes a non-JSON reply as well as network
				// errors.
				Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonObjectRequest);
	}
}
