/*
 * Shows the logged-in contractor's name and phone above their list of cases. Name and phone come
 * from a GET request keyed by the stored user id and are filled in when the reply arrives. The
 * list is a DocumentFragment placed in the case container, and before adding it the activity
 * writes the user id into its own intent under "id". The two icons go to the home screen or close
 * this one.
 */
package com.caltarel.worker.decorate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.decorate.DocumentFragment;
import com.example.decorate.R;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 施工方个人资料及案例
 */
public class PersonalCaseWorkActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView returnHomePageIv, returnPreviousPageIv;
	private TextView userNameTv, mobileTv;
	private RequestQueue volleyRequestQueue;
	private SharedPreferences spUserId;
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_case_work);
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		spUserId = getSharedPreferences("userIdxml", MODE_PRIVATE);
		// Empty if no id was saved at login.
		user_id = spUserId.getString("userId", "");

		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		userNameTv = (TextView) findViewById(R.id.userName_tv);
		mobileTv = (TextView) findViewById(R.id.mobile_tv);
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);

		// Only queues the request; the TextViews are filled later on the main thread when the
		// reply comes.
		getPersonalMessage();
		// 案例列表：与施工方详情的案例页相同，按本人的id加载
		getIntent().putExtra("id", user_id);
		// On recreation the fragment manager restores the earlier fragment, so adding one only on
		// first creation keeps a second copy out of the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.case_fl, new DocumentFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnHomePage_iv:
			Intent intent = new Intent();
			intent.setClass(PersonalCaseWorkActivity.this, WorkActivity.class);
			startActivity(intent);
			break;
		case R.id.returnPreviousPage_iv:
			finish();
			break;
		default:
			break;
		}
	}

	// 获取姓名和电话
	public void getPersonalMessage() {
		String url = "http://203.0.113.10/didifree/Home/Foreman/getUserInfo";
		Map<String, String> param = new HashMap<String, String>();
		param.put("fid", user_id);
		// Gives url?fid=<id>; the id is appended without URL encoding.
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jo) {
				try {
					// A reply without realname or mobile throws and is printed; with realname
					// present but mobile missing, the name is set and the phone keeps its old
					// text.
					userNameTv.setText(jo.getString("realname"));
					mobileTv.setText(jo.getString("mobile"));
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
}
