/*
 * Shows the user's browsing history as a list fetched from the server. onCreate reads the user id
 * from preferences and calls getMyHistory. The response turns each element into a ListItem,
 * formatting the add_time timestamp and completing the image address, then installs a new
 * MyFootAdapter over the rebuilt mList. The adapter binds each item's fields into a recycled row
 * layout. Each request carries the activity as its tag, and onDestroy cancels any still pending.
 */
package com.example.decorate;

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
import com.android.volley.toolbox.NetworkImageView;
import com.caltarel.util.Utility;
import com.caltarel.volleyTool.BitmapCache;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 类用途描述：我的足迹 
 */
public class MyFootActivity extends Activity implements View.OnClickListener {
	private ImageView returnHomePageIv;
	private ImageView returnPreviousPageIv;
	private ListView myfootLv;
	private MyFootAdapter myFootAdapter;
	private RequestQueue mQueue;
	/**
	 * Null until the first response arrives and replaced on every fetch; MyFootAdapter reads it
	 * directly.
	 */
	private ArrayList<ListItem> mList;
	private SharedPreferences spUserId;
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfoot);
		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		myfootLv = (ListView) findViewById(R.id.myfoot_lv);
		mQueue = MyApplication.get().getRequestQueue();
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
		spUserId = MyFootActivity.this.getSharedPreferences("userIdxml", MODE_PRIVATE);
		// Falls back to an empty string when no user id is saved, and the request is still sent
		// with it.
		user_id = spUserId.getString("userId", "");
		getMyHistory();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnHomePage_iv:
			Intent intent = new Intent();
			intent.setClass(MyFootActivity.this, UserActivity.class);
			startActivity(intent);
			break;
		case R.id.returnPreviousPage_iv:
			finish();
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops requests tagged with this activity so their listeners are not delivered after the
		// screen is gone.
		mQueue.cancelAll(this);

	}

	/*
	 * 获取足迹的url
	 */
	public void getMyHistory() {
		String url = "http://203.0.113.1/didifree/Home/User/ajaxMyHistory";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", user_id);
		// Builds the request address from the base URL and the uid parameter through
		// Tools.getDoGetUrl.
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray ja) {
				// A new list per response, so the adapter shows exactly what this fetch returned.
				mList = new ArrayList<ListItem>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo;
					try {
						jo = ja.getJSONObject(i);
						// Fields are read from the top-level element itself. If any key is
						// missing, JSONException skips that element only, and the loop keeps
						// going.
						String company_name = jo.getString("company_name");
						String address = jo.getString("address");
						String work_life = jo.getString("work_life");
						String type = jo.getString("type");
						String add_time = jo.getString("add_time");
						String head_image = jo.getString("head_image");
						String id = jo.getString("id");
						// Example: an add_time of "1500000000" becomes "1500000000000", which
						// Long.valueOf parses as milliseconds since the epoch. That value is then
						// rendered as yyyy-MM-dd HH:mm:ss in the device's default time zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// add_time is in seconds; append "000" to get milliseconds
						String time = sdf.format(new Date(Long.valueOf(add_time + "000")));
						// head_image is relative to the uploads folder, so the prefix is prepended
						// to form the address the row's NetworkImageView loads.
						String completeImage = "http://203.0.113.1/didifree/Uploads/" + head_image;
						ListItem item = new ListItem();
						item.setId(id);
						item.setAddress(address);
						item.setKindWork(type);
						item.setTime(time);
						// company_name is what the row shows as its name, and type feeds the
						// work-kind field.
						item.setUserName(company_name);
						item.setWorkAge(work_life);
						item.setHeadImage(completeImage);
						mList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// A fresh adapter per response picks up the newly assigned mList, including an
				// empty one when the server returns no elements.
				myFootAdapter = new MyFootAdapter();
				myfootLv.setAdapter(myFootAdapter);
				myFootAdapter.notifyDataSetChanged();
				Utility.setListViewHeightBasedOnChildren(myfootLv);
				
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();

			}
		});
		// The activity tag is the key that cancelAll(this) in onDestroy matches.
		jsonArrayRequest.setTag(MyFootActivity.this);
		mQueue.add(jsonArrayRequest);
	}

	/**
	 * One history entry held as display-ready strings; time is already formatted and headImage is
	 * a complete address.
	 */
	class ListItem {
		public String userName;
		public String address;
		public String workAge;
		public String kindWork;
		public String time;
		public String headImage;
		public String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getWorkAge() {
			return workAge;
		}

		public void setWorkAge(String workAge) {
			this.workAge = workAge;
		}

		public String getKindWork() {
			return kindWork;
		}

		public void setKindWork(String kindWork) {
			this.kindWork = kindWork;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getHeadImage() {
			return headImage;
		}

		public void setHeadImage(String headImage) {
			this.headImage = headImage;
		}
	}

	class MyFootAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {
			ListItemView listItemView;
			// New rows are inflated and their child views cached in a ListItemView tag. Recycled
			// rows skip the lookups by reading that tag back.
			if (view == null) {
				listItemView = new ListItemView();
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.myfoot_item, null);
				listItemView.userName_tv = (TextView) view.findViewById(R.id.userName_tv);
				listItemView.address_tv = (TextView) view.findViewById(R.id.address_tv);
				listItemView.workAge_tv = (TextView) view.findViewById(R.id.workAge_tv);
				listItemView.kindWork_tv = (TextView) view.findViewById(R.id.kindWork_tv);
				listItemView.time_tv = (TextView) view.findViewById(R.id.time_tv);
				listItemView.headImage_iv = (NetworkImageView) view.findViewById(R.id.headImage_iv);

				view.setTag(listItemView);
			} else {
				listItemView = (ListItemView) view.getTag();
			}
			String userName = mList.get(position).getUserName();
			// org.json's getString yields the text "null" for a JSON null, so such a name is shown
			// as blank.
			if (!userName.equals("null")) {
				listItemView.userName_tv.setText(userName);
			} else {
				listItemView.userName_tv.setText("");
			}

			listItemView.address_tv.setText(mList.get(position).getAddress());
			listItemView.workAge_tv.setText(mList.get(position).getWorkAge());
			listItemView.kindWork_tv.setText(mList.get(position).getKindWork());
			listItemView.time_tv.setText(mList.get(position).getTime());
			// Each bind makes its own ImageLoader and BitmapCache over the shared request queue.
			// The error drawable set next appears if the image load fails.
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
			String headImage = mList.get(position).getHeadImage();
			listItemView.headImage_iv.setImageUrl(headImage, imageLoader);
			listItemView.headImage_iv.setErrorImageResId(R.drawable.defultworker);
			return view;
		}

		public final class ListItemView {
			public TextView userName_tv;
			public TextView address_tv;
			public TextView workAge_tv;
			public TextView kindWork_tv;
			public TextView time_tv;
			public NetworkImageView headImage_iv;
		}
	}

}
