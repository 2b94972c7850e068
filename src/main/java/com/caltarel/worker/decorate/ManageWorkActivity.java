/*
 * Lists the workers stored under the user id held in shared preferences, and lets that user delete
 * a worker or open the add-worker screen. onResume reads the id and calls getWorkMessage, which
 * sends a GET request through the app-wide Volley queue; its listener rebuilds mList and installs
 * a new WorkAdapter. Each row's delete button asks for confirmation and then sends a second
 * request with the worker's id. On a status of "1" that request calls getWorkMessage again, so the
 * list reloads from the server. Since the fetch runs in onResume, coming back from AddWorkActivity
 * also reloads the list.
 */
package com.caltarel.worker.decorate;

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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.decorate.R;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageWorkActivity extends Activity {
	private TextView workAddTv;
	private ListView showWorkMessageLv;
	private WorkAdapter workAdapter;
	private RequestQueue volleyRequestQueue;
	private ImageView returnHomePageIv;
	private ImageView returnPreviousPageIv;
	private SharedPreferences spUserId;
	/**
	 * Holds the saved user id, or an empty string when none is stored. Both requests send it as
	 * the "fid" parameter.
	 */
	private String user_id;
	/**
	 * Stays null until the first successful response. The adapter is only attached after this list
	 * is assigned, so getCount never sees null.
	 */
	private ArrayList<ListItem> mList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_work);
		// Both the list request and the delete request go through this one shared queue.
		volleyRequestQueue=MyApplication.get().getRequestQueue();
		workAddTv=(TextView)findViewById(R.id.workAdd_tv);
		showWorkMessageLv=(ListView)findViewById(R.id.showWorkMessage_lv);		
		workAddTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ManageWorkActivity.this, AddWorkActivity.class);
				startActivity(intent);
			}
		});
		returnHomePageIv=(ImageView)findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv=(ImageView)findViewById(R.id.returnPreviousPage_iv);
		returnHomePageIv.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ManageWorkActivity.this, WorkActivity.class);
				startActivity(intent);
			}
		});
		returnPreviousPageIv.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		// The id is read again on every resume, so a value saved while this screen was paused is
		// used by the next fetch.
		spUserId=getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
		user_id=spUserId.getString("userId", "");
		getWorkMessage();
		super.onResume();
	}
	public void getWorkMessage(){
		String url="http://203.0.113.10/demoapp/Home/Foreman/getWorkerInfo";
		Map<String ,String> param=new HashMap<String ,String>();
		param.put("fid", user_id);
		// Tools.getDoGetUrl turns the base address and the parameter map into the address the
		// request is sent to.
		String updateUrl=Tools.getDoGetUrl(url, param);
		// Passing null as the request body makes Volley's JsonObjectRequest send a GET.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A new list is built for every response. If an entry lacks a field, the
						// JSONException stops the loop but keeps the rows parsed so far: if the
						// third entry has no "worker_msg", the first two are still shown. A
						// missing "info" array gives an empty list.
						mList=new ArrayList<ListItem>();
						try {
							JSONArray jaSon = response.getJSONArray("info");
							for (int i = 0; i < jaSon.length(); i++) {
								JSONObject sonJo = jaSon.getJSONObject(i);
								String id=sonJo.getString("id");
								String worker_name=sonJo.getString("worker_name");
								String worker_type=sonJo.getString("worker_type");
								String add_time=sonJo.getString("add_time");
								String worker_age=sonJo.getString("worker_age");
								String worker_msg=sonJo.getString("worker_msg");
								ListItem item=new ListItem();
								item.setId(id);
								item.setWorkerName(worker_name);
								item.setWorkerType(worker_type);
								item.setAddTime(add_time);
								item.setWorkerAge(worker_age);
								item.setWorkerMsg(worker_msg);
								mList.add(item);
							}	
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the catch block, so a partly parsed list is still displayed.
						// A new adapter replaces the old one rather than notifying it of changes.
						workAdapter=new WorkAdapter();
						showWorkMessageLv.setAdapter(workAdapter);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network failure only a toast appears, and any list already shown stays as
				// it was.
				Toast.makeText(getApplicationContext(), "请检查您的网络链接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonObjectRequest);
	}
	/**
	 * One worker row. Every field is kept as the string the server sent, including age and time.
	 */
	class ListItem{
		private String id;
		private String workerName;
		private String workerType;
		private String addTime;
		private String workerAge;
		private String workerMsg;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getWorkerName() {
			return workerName;
		}
		public void setWorkerName(String workerName) {
			this.workerName = workerName;
		}
		public String getWorkerType() {
			return workerType;
		}
		public void setWorkerType(String workerType) {
			this.workerType = workerType;
		}
		public String getAddTime() {
			return addTime;
		}
		public void setAddTime(String addTime) {
			this.addTime = addTime;
		}
		public String getWorkerAge() {
			return workerAge;
		}
		public void setWorkerAge(String workerAge) {
			this.workerAge = workerAge;
		}
		public String getWorkerMsg() {
			return workerMsg;
		}
		public void setWorkerMsg(String workerMsg) {
			this.workerMsg = workerMsg;
		}
	}
	class WorkAdapter extends BaseAdapter{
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView=null; 
			// This uses the same view-holder reuse as a tag: inflate and cache the views once per
			// new row, and only rebind text for recycled rows.
			if(convertView==null){
				listItemView=new ListItemView();
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.manager_work_item, null);
				listItemView.nameValue_tv=(TextView)convertView.findViewById(R.id.nameValue_tv);
				listItemView.workKind_tv=(TextView)convertView.findViewById(R.id.workKind_tv);
				listItemView.joinTime_tv=(TextView)convertView.findViewById(R.id.joinTime_tv);
				listItemView.workAge_tv=(TextView)convertView.findViewById(R.id.workAge_tv);
				listItemView.descripe_tv=(TextView)convertView.findViewById(R.id.descripe_tv);
				listItemView.delete=(Button)convertView.findViewById(R.id.delete);
				convertView.setTag(listItemView);
			}else{
				listItemView=(ListItemView)convertView.getTag();
			}
			listItemView.nameValue_tv.setText(mList.get(position).getWorkerName());
			listItemView.workKind_tv.setText(mList.get(position).getWorkerType());
			listItemView.joinTime_tv.setText(mList.get(position).getAddTime());
			listItemView.workAge_tv.setText(mList.get(position).getWorkerAge());
			listItemView.descripe_tv.setText(mList.get(position).getWorkerMsg());
			// The click listener is set again on each bind, so the captured position always
			// matches the row currently shown in this view.
			listItemView.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ManageWorkActivity.this);
					// The dialog cannot be dismissed with back or an outside tap; the user must
					// pick one of the two buttons.
					builder.setCancelable(false);
					builder.setTitle("确定要删除工人信息吗?");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The worker id is looked up only when deletion is confirmed, by
								// indexing mList with the row position captured at bind time.
								String id=mList.get(position).getId();
								String url = "http://203.0.113.10/demoapp/Home/Foreman/deleteWorkers";
								Map<String, String> param = new HashMap<String, String>();
								param.put("fid", user_id);
								param.put("id", id);
								String updateUrl = Tools.getDoGetUrl(url,param);
								JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,null, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject jo) {
										try {
											String status=jo.getString("status");
											String info=jo.getString("info");
											// A status of "1" shows the server's message and
											// refetches the whole list. Any other status shows the
											// message and leaves the list untouched.
											if(status.equals("1")){
												Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
												getWorkMessage();
											}else{
												Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										Toast.makeText(getApplicationContext(), "请检查您的网络链接", Toast.LENGTH_SHORT).show();
									}
								});
								volleyRequestQueue.add(jsonObjectRequest);
							}
					});
					// The cancel button does nothing beyond the dialog's default dismissal.
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
					});
					// This only builds and shows the dialog; no request is sent until the positive
					// button is pressed.
					builder.show();
				}
			});
			return convertView;
		}
		public final class ListItemView{
			public TextView nameValue_tv;
			public TextView workKind_tv;
			public TextView joinTime_tv;
			public TextView workAge_tv;
			public TextView descripe_tv;
			public Button delete;
		}	
	}
}
