/*
 * Lists the current user's demand records fetched from the server and lets the user revoke or edit
 * each one. onCreate reads the stored user id and calls getMyInvitentMessage, whose Volley
 * callback parses a JSON array into ListItem objects held in mList and binds a fresh
 * MyInvitentAdapter to the ListView. The adapter reads mList directly for every row, so mList is
 * the state shared between the network callback and the rows. A confirmed revoke sends a delete
 * request keyed by the item id and, on success, calls getMyInvitentMessage again to rebuild the
 * list, while edit hands the id to UpdateInviteTender.
 */
package com.example.decorate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.caltarel.util.Utility;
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
import org.json.JSONTokener;

public class MyInviteTender extends Activity implements OnClickListener {
	private ImageView returnHomePageIv,returnPreviousPageIv;
	private ListView myInviteLv;
	private SharedPreferences spUserId;
	private String user_id;
	private RequestQueue volleyRequestQueue;
	/**
	 * Replaced by a new list on each array response; it stays null until the first one, and the
	 * adapter is created only after it has been set.
	 */
	private ArrayList<ListItem> mList;
	private MyInvitentAdapter myInvitentAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinvitetender);
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		spUserId = getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
		// Falls back to an empty string when no id has been stored, and the fetch below is still
		// sent with that value.
		user_id = spUserId.getString("userId", "");
		returnHomePageIv = (ImageView)findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		myInviteLv = (ListView)findViewById(R.id.myInvite_lv);
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
        getMyInvitentMessage();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnPreviousPage_iv:
			finish();
			break;
		case R.id.returnHomePage_iv:
			// Starts UserActivity with no intent flags, so this activity remains beneath it on the
			// back stack.
			Intent intent = new Intent();
			intent.setClass(MyInviteTender.this, UserActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Sends a GET with uid as the only parameter; Volley delivers the callbacks on the main thread
	 * by default, which is why the views can be touched directly inside them.
	 */
	public void getMyInvitentMessage(){
		String url = "http://203.0.113.10/didifree/Home/User/getMyDemand";
		Map<String, String> param = new HashMap<String,String>();
		param.put("uid", user_id);
		String updateUrl = Tools.getDoGetUrl(url, param);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, updateUrl,new Response.Listener<String>() {
			@Override
			public void onResponse(String response){
				try {
					// nextValue reads the first JSON value to tell an array from an object; only
					// the array branch fills the list, so an object response leaves the current
					// list and adapter as they were.
					Object json = new JSONTokener(response).nextValue();
					if (json instanceof JSONObject){     
					}else if(json instanceof JSONArray){
						JSONArray ja = new JSONArray(response);
						// Building a new list each time means a reload after a revoke drops rows
						// the server no longer returns instead of appending to the old ones.
						mList = new ArrayList<ListItem>();
						for(int i =0;i<ja.length();i++){
							// Errors are caught per element: a record missing any of the eight
							// keys is skipped and the loop goes on with the next one.
							try {
								JSONObject jo= ja.getJSONObject(i);
								String community_name = jo.getString("community_name");
							    String add_time = jo.getString("add_time");
							    String area = jo.getString("area");
							    String house_type = jo.getString("house_type");
							    String work_time = jo.getString("work_time");
							    String budget = jo.getString("budget");
							    String userName = jo.getString("userName");
							    String id = jo.getString("id");
							    // Formats in the device's default time zone, so the same record
							    // can show different times on devices set to different zones.
							    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// add_time is in seconds; append "000" to get milliseconds
								String time = sdf.format(new Date(Long.valueOf(add_time+"000")));
							    ListItem listItem = new ListItem();
							    listItem.setId(id);
							    listItem.setArea(area);
							    listItem.setBudget(budget);
							    listItem.setHouseType(house_type);
							    listItem.setPublishTime(time);
							    listItem.setUserName(userName);
							    listItem.setVillageName(community_name);
							    listItem.setWorkTime(work_time);
							    mList.add(listItem);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}						
							}
						// A new adapter is bound on each load; the notify call that follows only
						// asks the list to redraw from mList.
						myInvitentAdapter = new MyInvitentAdapter();
						myInviteLv.setAdapter(myInvitentAdapter);
						myInvitentAdapter.notifyDataSetChanged();
						// Called after setAdapter so it works with the rows of the list just
						// bound.
						Utility.setListViewHeightBasedOnChildren(myInviteLv);
						}
					} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    }, new Response.ErrorListener() {
	    	@Override
	    	public void onErrorResponse(VolleyError error){
	    		// Any Volley failure, such as a timeout or an HTTP error status, ends here with
	    		// the same fixed toast and leaves the list unchanged.
	    		Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
	    	} 
	    });
	    volleyRequestQueue.add(stringRequest);	
	}
	/**
	 * Holds one record's display fields, all as strings; publishTime keeps the already formatted
	 * date rather than the raw seconds.
	 */
	private static class ListItem{
		private String id,villageName,userName,publishTime,budget,workTime,houseType,area;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getVillageName() {
			return villageName;
		}
		public void setVillageName(String villageName) {
			this.villageName = villageName;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getPublishTime() {
			return publishTime;
		}
		public void setPublishTime(String publishTime) {
			this.publishTime = publishTime;
		}
		public String getBudget() {
			return budget;
		}
		public void setBudget(String budget) {
			this.budget = budget;
		}
		public String getWorkTime() {
			return workTime;
		}
		public void setWorkTime(String workTime) {
			this.workTime = workTime;
		}
		public String getHouseType() {
			return houseType;
		}
		public void setHouseType(String houseType) {
			this.houseType = houseType;
		}
		public String getArea() {
			return area;
		}
		public void setArea(String area) {
			this.area = area;
		}
	}
	/**
	 * Reads the outer mList on every call, so it always shows the list assigned by the latest
	 * response.
	 */
	class MyInvitentAdapter extends BaseAdapter{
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
			// Uses the position as the id, so an id does not follow its record across reloads.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView v = null;
			// Inflates and looks up the child views only for a new row; recycled rows reuse the
			// holder stored in the view's tag, which is why setTag must follow the lookups.
			if(convertView == null){
				v = new ListItemView();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.myinvitetender_item, null);
				v.villageName_tv = (TextView) convertView.findViewById(R.id.villageName_tv);
				v.userName_tv = (TextView) convertView.findViewById(R.id.userName_tv);
				v.publishTime_tv = (TextView) convertView.findViewById(R.id.publishTime_tv);
				v.budget_tv = (TextView) convertView.findViewById(R.id.budget_tv);
				v.workTime_tv = (TextView) convertView.findViewById(R.id.workTime_tv);
				v.houseType_tv = (TextView) convertView.findViewById(R.id.houseType_tv);
				v.area_tv = (TextView) convertView.findViewById(R.id.area_tv);
				v.update = (Button) convertView.findViewById(R.id.update);
				v.revoke = (Button) convertView.findViewById(R.id.revoke);
				convertView.setTag(v);
			}else{
				v=(ListItemView) convertView.getTag();
			}
			String villageName = mList.get(position).getVillageName();
			String userName = mList.get(position).getUserName();
			String publishTime = mList.get(position).getPublishTime();
			String budget = mList.get(position).getBudget();
			String workTime = mList.get(position).getWorkTime();
			String houseType = mList.get(position).getHouseType();
			String area = mList.get(position).getArea();
			v.villageName_tv.setText(villageName);
			v.userName_tv.setText(userName);
			v.publishTime_tv.setText(publishTime);
			v.budget_tv.setText(budget);
			v.workTime_tv.setText(workTime);
			v.houseType_tv.setText(houseType);
			v.area_tv.setText(area);
			// Listeners are set again on every bind, because a recycled row would otherwise keep
			// the listener for its previous position.
			v.revoke.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MyInviteTender.this);
			        // Not cancelable, so the dialog closes only through one of its two buttons.
			        builder.setCancelable(false);
			        builder.setTitle("确定要撤销工人信息吗?");
			        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton){
			          	  // Reads mList at confirm time, so position indexes whatever list is
			          	  // current when the user taps.
			          	  String id = mList.get(position).getId();
			          	  String url = "http://203.0.113.10/didifree/Home/User/ajaxDelDemand";
			          	Map<String, String> param = new HashMap<String,String>();
			          	param.put("id", id);
			          	String updateUrl = Tools.getDoGetUrl(url, param);
			          	// With a null body Volley sends this as a GET, so the id travels only in
			          	// the query string.
			          	JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null,
			          			new Response.Listener<JSONObject>() {
			          		@Override
			          		public void onResponse(JSONObject jo) {
			          			try {
									String status = jo.getString("status");
									String info = jo.getString("info");
									// Only status "1" counts as success and triggers a full
									// reload; any other value just shows the server's info text.
									if(status.equals("1")){
										Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
										getMyInvitentMessage();
									}else{
										Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
			          		}
					    }, new Response.ErrorListener() {
					    	@Override
					    	public void onErrorResponse(VolleyError error){
					    		Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					    	}
					    });
			          	volleyRequestQueue.add(jsonObjectRequest);
			            }
			        });
			        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {}});
			        builder.show();
					
				}
			});
			v.update.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the record id under the extra key "id" to the edit screen.
					String id = mList.get(position).getId();
					Intent intent = new Intent(MyInviteTender.this,UpdateInviteTender.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
			return convertView;
		}
		/**
		 * Holder for one row's views, cached in the row's tag by getView.
		 */
		public final class ListItemView{
			public TextView villageName_tv;
			public TextView userName_tv;
			public TextView publishTime_tv;
			public TextView budget_tv;
			public TextView workTime_tv;
			public TextView houseType_tv;
			public TextView area_tv;
			public Button update,revoke;
		}
		}
}
