/*
 * Shows the foreman's customer list and lets any entry be deleted after a confirmation dialog.
 * Each onResume reads the stored user id and calls getCustomerMessage, which sends a GET request
 * through the shared Volley queue. Its response rebuilds mList from the "info" array and attaches
 * a fresh CustomerAdapter, which reads mList directly. Each row's delete button opens a dialog
 * whose confirm action sends a delete request with that row's id; on status "1" it calls
 * getCustomerMessage again so the list reloads. The two header icons either open WorkActivity or
 * finish this screen.
 */
package com.caltarel.worker.decorate;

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

public class CustomerManageWorkActivity extends Activity {

	private TextView customerAddTv;
	private ListView customerLv;
	private ImageView returnHomePageIv;
	private ImageView returnPreviousPageIv;
	
	private RequestQueue volleyRequestQueue;
	private String user_id;
	private SharedPreferences spUserId;
	// 保存客户信息的集合
	private ArrayList<ListItem> mList;
	/**
	 * Recreated on every successful list response; it holds no data of its own and reads mList
	 * each time the ListView asks for rows.
	 */
	private CustomerAdapter customerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_manage_work);

		// Application-wide queue; both the list request and the delete request go through it.
		volleyRequestQueue = MyApplication.get().getRequestQueue();

		customerAddTv = (TextView) findViewById(R.id.customerAdd_tv);
		customerLv = (ListView) findViewById(R.id.customer_lv);

		// 添加客户按钮监听事件
		customerAddTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerManageWorkActivity.this,
						AddCustomerWorkActivity.class);
				// No result is awaited; a newly added customer appears because onResume reloads
				// the list when this screen comes back to the front.
				startActivity(intent);
			}
		});

		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);

		returnHomePageIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CustomerManageWorkActivity.this,
						WorkActivity.class);
				startActivity(intent);
			}
		});

		returnPreviousPageIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomerManageWorkActivity.this.finish();
			}
		});

	}

	// 通过网络请求信息
	@Override
	protected void onResume() {
		// 获取用户id并传递给网络请求
		spUserId = getSharedPreferences("userIdxml", MODE_PRIVATE);
		// Read here rather than in onCreate so every return to this screen uses the id currently
		// stored, just before the request that sends it as fid.
		user_id = spUserId.getString("userId", "");
		getCustomerMessage();
		super.onResume();
	}

	public void getCustomerMessage() {
		// 1,客户管理接口
		// 2,传递参数：fid 工长id
		// 3,接口下数据：id 记录ID,user_name 客户名字，address 地址，mobile 手机号，total_fee 合同总额,protect_time
		// 保护期，add_time 添加时间，msg 描述
		String url = "http://203.0.113.10/didifree/Home/Foreman/getCustomerInfo";
		Map<String, String> param = new HashMap<String, String>();
		param.put("fid", user_id);
		// Tools.getDoGetUrl combines the base address and the parameter map; the request body is
		// null, so all data travels in the GET query.
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {

						// A new list per response means rows from an earlier load never mix with
						// the new ones.
						mList = new ArrayList<ListItem>();

						try {
							// Every key is read with getString, so a missing "info" array or a
							// missing field in any entry throws JSONException; entries parsed
							// before that point stay in mList and are still shown.
							JSONArray jaSon = jo.getJSONArray("info");
							for (int i = 0; i < jaSon.length(); i++) {
								JSONObject sonJo = jaSon.getJSONObject(i);
								String id = sonJo.getString("id");
								String user_name = sonJo
										.getString("user_name");
								String address = sonJo.getString("address");
								String mobile = sonJo.getString("mobile");
								String total_fee = sonJo
										.getString("total_fee");
								String protect_time = sonJo
										.getString("protect_time");
								String add_time = sonJo.getString("add_time");
								String msg = sonJo.getString("msg");

								ListItem item = new ListItem();
								item.setId(id);
								item.setNameValue(user_name);
								item.setVillageName(address);
								item.setPhoneNumber(mobile);
								item.setTotalPrice(total_fee);
								// Server fields map to differently named properties: protect_time
								// to workTime, add_time to recordTime, address to villageName and
								// msg to descripe.
								item.setWorkTime(protect_time);
								item.setRecordTime(add_time);
								item.setDescripe(msg);

								mList.add(item);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs after the try/catch, so an adapter is attached even when parsing
						// failed, showing an empty or partial list.
						customerAdapter = new CustomerAdapter();
						customerLv.setAdapter(customerAdapter);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request leaves the current list and adapter as they were.
						Toast.makeText(getApplicationContext(), "请检查您的网络链接",
								Toast.LENGTH_SHORT).show();
					}
				});
		volleyRequestQueue.add(jsonObjectRequest);

	}

	/**
	 * Adapter over the activity's mList field; it is only created after mList has been assigned,
	 * so getCount never sees a null list.
	 */
	class CustomerAdapter extends BaseAdapter {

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
			// The position doubles as the row id; the record's server id is kept in ListItem
			// instead.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ListItemView listItemView;
			// A newly inflated row stores its looked-up child views in its tag, and recycled rows
			// reuse them instead of searching again.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.customer_manage_work_item, null);
				listItemView.nameValue_tv = (TextView) convertView
						.findViewById(R.id.nameValue_tv);
				listItemView.villageName_tv = (TextView) convertView
						.findViewById(R.id.villageName_tv);
				listItemView.no_tv = (TextView) convertView
						.findViewById(R.id.no_tv);
				listItemView.totalPrice_tv = (TextView) convertView
						.findViewById(R.id.totalPrice_tv);
				listItemView.workTime_tv = (TextView) convertView
						.findViewById(R.id.workTime_tv);
				listItemView.recordTime_tv = (TextView) convertView
						.findViewById(R.id.recordTime_tv);
				listItemView.descripe_tv = (TextView) convertView
						.findViewById(R.id.descripe_tv);
				listItemView.delete = (Button) convertView
						.findViewById(R.id.delete);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			// Every field is rewritten on each call because a recycled row still shows the
			// previous item's text.
			listItemView.nameValue_tv.setText(mList.get(position)
					.getNameValue());
			listItemView.villageName_tv.setText(mList.get(position)
					.getVillageName());
			// The phone number is displayed in no_tv.
			listItemView.no_tv.setText(mList.get(position).getPhoneNumber());
			listItemView.totalPrice_tv.setText(mList.get(position)
					.getTotalPrice());
			listItemView.workTime_tv.setText(mList.get(position).getWorkTime());
			listItemView.recordTime_tv.setText(mList.get(position)
					.getRecordTime());
			listItemView.descripe_tv
					.setText(mList.get(position).getDescripe());

			// The listener is set again on every bind so a recycled button acts on the item at its
			// current position, captured through the final parameter.
			listItemView.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CustomerManageWorkActivity.this);
					builder.setCancelable(false);// 点击后退不关闭对话框
					builder.setTitle("确定要删除工人信息吗?");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int whichButton) {
									// 传递客户的信息用以删除客户信息
									// 1,删除客户接口
									// 2,传递参数：fid，工长用户id id 要删除的客户信息
									// 3,接口下参数：status 状态（1成功），info 提示信息
									String id = mList.get(position).getId();
									// The id is read when the user confirms, from whatever mList
									// holds at that position at that moment; fid and id are the
									// only query parameters.
									String url = "http://203.0.113.10/didifree/Home/Foreman/deleteCustomers";
									Map<String, String> param = new HashMap<String, String>();
									param.put("fid", user_id);
									param.put("id", id);
									String updateUrl = Tools.getDoGetUrl(url,
											param);
									JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
											updateUrl,
											null,
											new Response.Listener<JSONObject>() {

												@Override
												public void onResponse(
														JSONObject jo) {
													String status;
													try {
														status = jo
																.getString("status");
														String info = jo
																.getString("info");
														// Only status "1" counts as success and triggers a
														// reload through getCustomerMessage; any other
														// status just shows the server's info text.
														if (status.equals("1")) {
															Toast.makeText(
																	getApplicationContext(),
																	info,
																	Toast.LENGTH_SHORT)
																	.show();
															getCustomerMessage();
														} else {
															Toast.makeText(
																	getApplicationContext(),
																	info,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													} catch (JSONException e) {
														// A response without status or info shows no message
														// and leaves the list unchanged.
														e.printStackTrace();
													}

												}
											},
											new Response.ErrorListener() {

												@Override
												public void onErrorResponse(
														VolleyError error) {
													Toast.makeText(getApplicationContext(), "请检查您的网络链接",
															Toast.LENGTH_SHORT).show();
												}
											});
									volleyRequestQueue.add(jsonObjectRequest);

								}
							});

					// Cancel has an empty handler; the dialog closes and no request is sent.
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int whichButton) {
								}
							});

					builder.show();
				}
			});
			return convertView;
		}

		/**
		 * Holds one row's child views, stored as the row view's tag.
		 */
		public final class ListItemView { // 自定义控件集合
			public TextView nameValue_tv;
			public TextView villageName_tv;
			public TextView no_tv;
			public TextView totalPrice_tv;
			public TextView workTime_tv;
			public TextView recordTime_tv;
			public TextView descripe_tv;
			public Button delete;
		}
	}

	// 集合存储的数据
	class ListItem {
		/**
		 * One customer record; every value is kept as the string the server sent, including
		 * amounts and times.
		 */
		private String id;
		private String nameValue;
		private String villageName;
		private String phoneNumber;
		private String totalPrice;
		private String workTime;
		private String recordTime;
		private String descripe;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getNameValue() {
			return nameValue;
		}

		public void setNameValue(String nameValue) {
			this.nameValue = nameValue;
		}

		public String getVillageName() {
			return villageName;
		}

		public void setVillageName(String villageName) {
			this.villageName = villageName;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public String getTotalPrice() {
			return totalPrice;
		}

		public void setTotalPrice(String totalPrice) {
			this.totalPrice = totalPrice;
		}

		public String getWorkTime() {
			return workTime;
		}

		public void setWorkTime(String workTime) {
			this.workTime = workTime;
		}

		public String getRecordTime() {
			return recordTime;
		}

		public void setRecordTime(String recordTime) {
			this.recordTime = recordTime;
		}

		public String getDescripe() {
			return descripe;
		}

		public void setDescripe(String descripe) {
			this.descripe = descripe;
		}

	}
}
