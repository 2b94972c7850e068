/*
 * Lists the user's collected entries fetched from the server and lets each one be removed.
 * onCreate reads the user id from preferences and calls getMyCollect, whose response rebuilds
 * mList and installs a fresh MySelectAdapter. Tapping a row's cancel view stores that row's id in
 * the shared id field and calls cancelCollect. cancelCollect asks for confirmation, sends the
 * delete request and, on status "1", calls getMyCollect again to reload. Every request is tagged
 * with the activity so onDestroy can cancel any still pending.
 */
package com.example.decorate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.caltarel.util.Utility;
import com.caltarel.volleyTool.BitmapCache;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 类用途描述：我的收藏 
 */
public class MyCollectActivity extends Activity implements View.OnClickListener {
	private ImageView returnHomePageIv;
	private ImageView returnPreviousPageIv;
	private RequestQueue mQueue;
	private ListView myCollectLv;
	/**
	 * Replaced as a whole on each successful fetch and null before the first response; the adapter
	 * is created only after it is assigned.
	 */
	private ArrayList<ListItem> mList;
	private MySelectAdapter mySelectAdapter;
	private SharedPreferences spUserId;
	private String user_id;
	/**
	 * Id of the entry picked for removal, written by a row's click listener just before
	 * cancelCollect reads it inside the dialog callback.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollect);
		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		mQueue = MyApplication.get().getRequestQueue();
		myCollectLv = (ListView) findViewById(R.id.myCollect_lv);
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
		spUserId = MyCollectActivity.this.getSharedPreferences("userIdxml",
				MODE_PRIVATE);
		// An empty string when no user id was saved; the request below is still sent with that
		// empty uid.
		user_id = spUserId.getString("userId", "");
		getMyCollect();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnHomePage_iv:
			Intent intent = new Intent();
			intent.setClass(MyCollectActivity.this, UserActivity.class);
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
		// Volley does not deliver listeners of cancelled requests, so responses arriving after
		// destruction do not reach this activity's views.
		mQueue.cancelAll(this);

	}

	/*
	 * 获取收藏url
	 */
	public void getMyCollect() {
		String url = "http://203.0.113.1/didifree/Home/User/ajaxCollection";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", user_id);
		// The request address is built from the base URL and the uid parameter by
		// Tools.getDoGetUrl.
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray ja) {
						// A new list per response means a reload after a removal shows only what
						// the server now returns.
						mList = new ArrayList<ListItem>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo;
							try {
								jo = ja.getJSONObject(i);
								// Display fields come from the nested "sub" object. A missing key
								// throws JSONException, so that one element is skipped while the
								// loop goes on with the rest.
								JSONObject sonJo = jo.getJSONObject("sub");
								String realname = sonJo.getString("realname");
								String mobile = sonJo.getString("mobile");
								String content = sonJo.getString("content");
								String head_image = sonJo
										.getString("head_image");
								String id = sonJo.getString("id");
								// head_image is stored relative to the uploads folder, so the
								// prefix is added to form the address the row image loads.
								String completeImage = "http://203.0.113.1/didifree/Uploads/"
										+ head_image;
								ListItem item = new ListItem();
								item.setContent(content);
								item.setHeadImage(completeImage);
								item.setId(id);
								item.setMobile(mobile);
								item.setRealName(realname);
								mList.add(item);

							} catch (JSONException e) {

								e.printStackTrace();
							}

						}
						// A fresh adapter is made per response so it reads the newly assigned
						// mList, including an empty list when the server returns no elements.
						mySelectAdapter = new MySelectAdapter();
						myCollectLv.setAdapter(mySelectAdapter);
						mySelectAdapter.notifyDataSetChanged();
						Utility.setListViewHeightBasedOnChildren(myCollectLv); 

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();

					}
				});
		// Tagging with the activity is what lets onDestroy's cancelAll(this) find this request.
		jsonArrayRequest.setTag(MyCollectActivity.this);
		mQueue.add(jsonArrayRequest);
	}

	/*
	 * 删除收藏
	 */
	public void cancelCollect() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyCollectActivity.this);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setTitle("确定取消搜藏吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String url = "http://203.0.113.1/didifree/Home/User/deleteAct";
				Map<String, String> param = new HashMap<String, String>();
				param.put("uid", user_id);
				// This id is the activity field set by the tapped row, not the local variable
				// inside getMyCollect's parser.
				param.put("id", id);
				String updateUrl = Tools.getDoGetUrl(url, param);
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						updateUrl, null, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jo) {
								try {
									String status = jo.getString("status");
									String info = jo.getString("info");
									// Only status "1" counts as removed and triggers a refetch.
									// Any other status shows the server's info text and leaves the
									// list as it is. A missing status or info key ends in the
									// catch, and nothing is shown.
									if (status.equals("1")) {
										Toast.makeText(getApplicationContext(),
												info, Toast.LENGTH_SHORT)
												.show();
										getMyCollect();
									} else {
										Toast.makeText(getApplicationContext(),
												info, Toast.LENGTH_SHORT)
												.show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(getApplicationContext(),
										"请检查您的网络连接", Toast.LENGTH_SHORT).show();

							}
						});
				jsonObjectRequest.setTag(MyCollectActivity.this);
				mQueue.add(jsonObjectRequest);

			}
		});
		// The negative button only lets the dialog dismiss, with no request sent.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.show();
	}

	/**
	 * One parsed entry held as plain strings; id is the value sent back to the server when the
	 * entry is removed.
	 */
	class ListItem {
		public String realName;
		public String mobile;
		public String content;
		public String headImage;
		public String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getHeadImage() {
			return headImage;
		}

		public void setHeadImage(String headImage) {
			this.headImage = headImage;
		}
	}

	/**
	 * Reads mList directly, so it works only after getMyCollect's response has assigned the list,
	 * which is when it is created.
	 */
	class MySelectAdapter extends BaseAdapter {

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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {
			ListItemView listItemView;
			// Child views are looked up once per inflated row and kept in a ListItemView tag.
			// Recycled rows take the holder from the tag instead of searching again.
			if (view == null) {
				listItemView = new ListItemView();
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.mycollect_item, null);
				listItemView.headImage_iv = (NetworkImageView) view
						.findViewById(R.id.headImage_iv);
				listItemView.userName_tv = (TextView) view
						.findViewById(R.id.userName_tv);
				listItemView.no_tv = (TextView) view.findViewById(R.id.no_tv);
				listItemView.describe_tv = (TextView) view
						.findViewById(R.id.describe_tv);
				listItemView.cancelCollect_tv = (TextView) view
						.findViewById(R.id.cancelCollect_tv);
				view.setTag(listItemView);
			} else {
				listItemView = (ListItemView) view.getTag();
			}
			String realName = mList.get(position).getRealName();
			// Android's org.json returns the text "null" from getString for a JSON null, so that
			// value is shown as a blank name.
			if (!realName.equals("null")) {
				listItemView.userName_tv.setText(realName);
			} else {
				listItemView.userName_tv.setText("");
			}

			listItemView.no_tv.setText(mList.get(position).getMobile());
			listItemView.describe_tv.setText(mList.get(position).getContent());
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
			String headImage = mList.get(position).getHeadImage();
			listItemView.headImage_iv.setImageUrl(headImage, imageLoader);
			// The error drawable is shown in place of the head image if loading from that address
			// fails.
			listItemView.headImage_iv.setErrorImageResId(R.drawable.defultworker);
			// A new listener is set on every bind, so a recycled row's cancel view captures this
			// row's position rather than the one it showed before.
			listItemView.cancelCollect_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					id = mList.get(position).getId();
					cancelCollect();
				}

			});
			return view;
		}

		public final class ListItemView {
			public TextView userName_tv;
			public TextView no_tv;
			public TextView describe_tv;
			public TextView cancelCollect_tv;
			public NetworkImageView headImage_iv;
		}
	}

}
