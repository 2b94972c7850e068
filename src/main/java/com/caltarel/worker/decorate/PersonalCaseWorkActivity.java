package com.caltarel.worker.decorate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.example.decorate.DocumentDetailActivity;
import com.example.decorate.R;
import com.caltarel.util.Utility;
import com.caltarel.volleyTool.BitmapCache;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 施工方个人资料及案例
 */
public class PersonalCaseWorkActivity extends Activity implements View.OnClickListener {
	private ImageView returnHomePageIv, returnPreviousPageIv;
	private TextView userNameTv, mobileTv;
	private ListView caseLv;
	private RequestQueue volleyRequestQueue;
	private ImageLoader imageLoader;
	private SharedPreferences spUserId;
	private String user_id;
	// 案例列表
	private JSONArray cases;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_case_work);
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		imageLoader = new ImageLoader(volleyRequestQueue, new BitmapCache());
		spUserId = getSharedPreferences("userIdxml", MODE_PRIVATE);
		user_id = spUserId.getString("userId", "");

		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		userNameTv = (TextView) findViewById(R.id.userName_tv);
		mobileTv = (TextView) findViewById(R.id.mobile_tv);
		caseLv = (ListView) findViewById(R.id.case_lv);
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);

		getPersonalMessage();
		getCaseMessage();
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
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jo) {
				try {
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

	// 获取案例列表
	public void getCaseMessage() {
		String url = "http://203.0.113.10/app/Home/Worker/ajaxCase";
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", user_id);
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray ja) {
				cases = ja;
				caseLv.setAdapter(new CaseAdapter());
				Utility.setListViewHeightBasedOnChildren(caseLv);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonArrayRequest);
	}

	class CaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cases.length();
		}

		@Override
		public Object getItem(int position) {
			return cases.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PersonalCaseWorkActivity.this).inflate(R.layout.document_item, null);
			}
			NetworkImageView headImageIv = (NetworkImageView) convertView.findViewById(R.id.headImage_iv);
			TextView livingRoomTv = (TextView) convertView.findViewById(R.id.livingRoom_tv);
			TextView describeTv = (TextView) convertView.findViewById(R.id.describe_tv);
			final JSONObject jo = cases.optJSONObject(position);
			livingRoomTv.setText(jo.optString("shequ_name"));
			describeTv.setText(jo.optString("content"));
			headImageIv.setErrorImageResId(R.drawable.failed_image);
			headImageIv.setImageUrl("http://203.0.113.10/app/Uploads/" + jo.optString("image_src"), imageLoader);
			headImageIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PersonalCaseWorkActivity.this, DocumentDetailActivity.class);
					intent.putExtra("id", jo.optString("p_id"));
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
