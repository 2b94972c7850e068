/*
 * Lists the current user's bids from the getReviewInfo endpoint and lets the user order, delete or
 * inspect each one. Each row's buttons first store that row's id, and for ordering the worker's
 * mobile, in the activity fields paramId and mobile. Only then do they call placeOrder or delete,
 * whose confirmation dialogs read those fields when confirmed. A successful order texts the worker
 * through sendMessage and opens WXPayEntryActivity, while a successful delete reloads the whole
 * list. Every request is tagged with this activity so onDestroy can cancel whatever is still
 * pending.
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
import com.example.decorate.wxapi.WXPayEntryActivity;
import com.caltarel.util.Utility;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 已标标的
 * 
 */
public class AlreadyMarkActivity extends Activity implements View.OnClickListener {

	private ListView tenderManagementLv;
	private TenderManagementAdapter tenderManagementAdapter;
	private ArrayList<ListItem> mList;// 存放 listView 数据的 list
	private SharedPreferences spUserId;
	private String user_id;
	/**
	 * Worker phone of the row whose order button was tapped last. sendMessage sends it after a
	 * successful order.
	 */
	private String mobile;
	/**
	 * Id of the row whose button was tapped last. It must be set before placeOrder or delete runs,
	 * because their confirm handlers read it later.
	 */
	private String paramId;

	private ImageView returnHomePageIv;// 返回首页
	private ImageView returnPreviousPageIv;// 返回上一页

	/**
	 * Every request queued from this class is tagged with this activity, which lets onDestroy
	 * cancel them together.
	 */
	private RequestQueue volleyRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alreday_market);
		volleyRequestQueue = MyApplication.get().getRequestQueue();// 获取请求队列

		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		tenderManagementLv = (ListView) findViewById(R.id.tenderManagement_lv);

		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
		spUserId = getSharedPreferences("userIdxml", MODE_PRIVATE);
		user_id = spUserId.getString("userId", "");// 获取用户Id
		// The list is fetched here once. After that, only a successful delete fetches it again.
		getTenderManagementMessage();// 获取标的管理数据
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnHomePage_iv:// 返回用户首页
			Intent intent = new Intent();
			intent.setClass(this, UserActivity.class);
			startActivity(intent);
			break;
		case R.id.returnPreviousPage_iv:// 返回上一页

			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancelAll(this) drops pending requests tagged with this activity, so their callbacks do
		// not touch views of a destroyed screen.
		volleyRequestQueue.cancelAll(this);
	}

	/*
	 * 下订单
	 */
	public void placeOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With setCancelable(false), the dialog can be closed only through one of its two buttons.
		builder.setCancelable(false);
		builder.setTitle("确认选此中标?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String url = "http://203.0.113.10/didifree/Home/User/ajaxSubOrder";
				Map<String, String> param = new HashMap<String, String>();
				param.put("uid", user_id);
				param.put("id", paramId);
				String updateUrl = Tools.getDoGetUrl(url, param);
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						updateUrl, null, new Response.Listener<JSONObject>() {

							// response即服务器返回的jsonObject
							@Override
							public void onResponse(JSONObject jo) {
								try {
									// A missing status or info key throws here, so no toast
									// appears and no follow-up request or screen starts.
									String status = jo.getString("status");
									String info = jo.getString("info");
									// Only the exact string "1" counts as success. Any other
									// status just shows the server's info text.
									if (status.equals("1")) {
										Toast.makeText(
												getApplicationContext(), info,
												Toast.LENGTH_SHORT).show();
										// sendMessage reads the mobile stored by the same click
										// that set paramId. Its request is queued before
										// WXPayEntryActivity starts.
										sendMessage();
										Intent intent = new Intent();
										intent.setClass(AlreadyMarkActivity.this,
												WXPayEntryActivity.class);
										startActivity(intent);
									} else {
										Toast.makeText(
												getApplicationContext(), info,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(getApplicationContext(),"请检查您的网络连接", Toast.LENGTH_SHORT).show();
							}
						});

				jsonObjectRequest.setTag(AlreadyMarkActivity.this);
				volleyRequestQueue.add(jsonObjectRequest);
			}
		});
		// The empty handler just lets this button dismiss the dialog.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}
	
	/*
	 * 删除标的信息
	 */
	
	public void delete(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("确定删除该条竞标信息?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String url = "http://203.0.113.10/didifree/Home/User/ajaxDelFeed";
				Map<String, String> param = new HashMap<String, String>();
				param.put("uid", user_id);
				param.put("id", paramId);
				String updateUrl = Tools.getDoGetUrl(url, param);
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						updateUrl, null, new Response.Listener<JSONObject>() {

							// response即服务器返回的jsonObject
							@Override
							public void onResponse(JSONObject jo) {
								try {
									String status = jo.getString("status");
									String info = jo.getString("info");
									if (status.equals("1")) {
										Toast.makeText(
												getApplicationContext(), info,
												Toast.LENGTH_SHORT).show();
										// On success the whole list is fetched again rather than
										// the row being removed locally, so the rows shown come
										// from the server's new answer.
										getTenderManagementMessage();// 获取标的管理数据
									} else {
										Toast.makeText(
												getApplicationContext(), info,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(getApplicationContext(),"请检查您的网络连接", Toast.LENGTH_SHORT).show();
							}
						});

				jsonObjectRequest.setTag(AlreadyMarkActivity.this);
				volleyRequestQueue.add(jsonObjectRequest);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
		
	}
	

	/**
	 * 获取标的管理数据
	 */
	public void getTenderManagementMessage() {
		// A StringRequest is used so the top-level JSON type can be checked before parsing.
		String url = "http://203.0.113.10/didifree/Home/User/getReviewInfo";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", user_id);
		String updateUrl = Tools.getDoGetUrl(url, param);

		StringRequest stringRequest = new StringRequest(
				Request.Method.GET, updateUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							// nextValue reads only the first value, to tell an object from an
							// array. An object answer leaves mList and the adapter as they were.
							Object json = new JSONTokener(response)
									.nextValue();
							if (json instanceof JSONObject) {// 当输出为JSONObject时候

							} else if (json instanceof JSONArray) {// 当输出为JSONArray时候
								// Each array response replaces the list with a fresh one. An empty
								// array gives zero rows.
								mList = new ArrayList<ListItem>();
								JSONArray ja = new JSONArray(response);
								for (int i = 0; i < ja.length(); i++) {
									JSONObject sonJo;
									// Each element is parsed in its own try block, so an element
									// missing any of the eight keys is skipped and the rest still
									// load. For example, three elements where the second lacks fid
									// give two rows.
									try {
										sonJo = ja.getJSONObject(i);
										String quote = sonJo
												.getString("quote");
										String work_time = sonJo
												.getString("work_time");
										String worker_name = sonJo
												.getString("worker_name");
										String id = sonJo.getString("id");
										String fid = sonJo.getString("fid");
										String have_order = sonJo
												.getString("have_order");
										String feedback_id = sonJo
												.getString("feedback_id");
										String worker_mobile = sonJo
												.getString("worker_mobile");
										ListItem item = new ListItem();
										item.setWorkTime(work_time);
										item.setPrice(quote);
										item.setLinkman(worker_name);
										item.setId(id);
										item.setFeedback_id(feedback_id);
										item.setHave_order(have_order);
										item.setWorker_mobile(worker_mobile);
										item.setFid(fid);
										mList.add(item);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								// A new adapter is set on every load. It reads mList directly, so
								// the list must be assigned before this point.
								tenderManagementAdapter = new TenderManagementAdapter();
								tenderManagementLv
										.setAdapter(tenderManagementAdapter);
								tenderManagementAdapter
										.notifyDataSetChanged();
								Utility.setListViewHeightBasedOnChildren(tenderManagementLv);
							}
						} catch (JSONException e) {
							// Reached when the body is not valid JSON. The list keeps its earlier
							// rows.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});

		stringRequest.setTag(AlreadyMarkActivity.this);
		volleyRequestQueue.add(stringRequest);
	}

	/**
	 * 标的列表适配器
	 */

	class TenderManagementAdapter extends BaseAdapter {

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
			// Ids are simply positions, so a given id can point to a different bid after a reload.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ListItemView listItemView = null;
			// Rows are recycled. A layout is inflated and its child views cached in a ListItemView
			// tag only when convertView is null; otherwise the cached holder is reused.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.alreday_market_tem, null);
				listItemView.price_tv = (TextView) convertView
						.findViewById(R.id.price_tv);
				listItemView.workTime_tv = (TextView) convertView
						.findViewById(R.id.workTime_tv);
				listItemView.linkman_tv = (TextView) convertView
						.findViewById(R.id.linkman_tv);
				listItemView.placeOrder = (Button) convertView
						.findViewById(R.id.placeOrder);
				listItemView.delete = (Button) convertView
						.findViewById(R.id.delete);
				listItemView.usermessage = (Button) convertView
						.findViewById(R.id.usermessage);

				// 设置布局对象的标签
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.price_tv.setText(mList.get(position).getPrice());
			listItemView.workTime_tv.setText(mList.get(position).getWorkTime());
			listItemView.linkman_tv.setText(mList.get(position).getLinkman());
			String have_order = mList.get(position).getHave_order();
			String id = mList.get(position).getId();
			String feedBackId = mList.get(position).getFeedback_id();
			
			// Each branch sets the button's background and enabled state, so a recycled row never
			// keeps another row's state. A feedback_id of "0" leaves the button enabled as "下订单".
			// Otherwise the button is disabled: it uses ydb when have_order is "1" and this row's
			// id equals feedback_id, and wzb in every other case. For example, feedback_id "12"
			// with id "12" and have_order "1" gives ydb, while id "9" with the same feedback_id
			// gives wzb.
			if("0".equals(feedBackId)){
				listItemView.placeOrder.setText("下订单");
				listItemView.placeOrder.setBackgroundResource(android.R.drawable.btn_default);
				listItemView.placeOrder.setEnabled(true);
			}else{
				if (have_order.equals("1") && id.equals(feedBackId)) {
					listItemView.placeOrder
							.setBackgroundResource(R.drawable.ydb);
					listItemView.placeOrder.setEnabled(false);
				} else {
					listItemView.placeOrder
							.setBackgroundResource(R.drawable.wzb);
					listItemView.placeOrder.setEnabled(false);
				}
			}

			// The listeners are replaced on every bind and capture the final position, so a
			// recycled view acts on the row it currently shows.
			listItemView.placeOrder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// These fields are stored before placeOrder because its dialog handler reads
					// them only after the user confirms.
					paramId = mList.get(position).getId();
					mobile = mList.get(position).getWorker_mobile();
					placeOrder();// 下订单
				}
			});
			
			listItemView.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					paramId = mList.get(position).getId();
					delete();
				}
			});
			
			listItemView.usermessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					paramId = mList.get(position).getId();
					// The details screen receives the row's fid under the key "id", together with
					// status "2".
					String fid = mList.get(position).getFid();				
					Intent intent = new Intent();
					intent.putExtra("id", fid);
					intent.putExtra("status", "2");
					intent.setClass(AlreadyMarkActivity.this,
							DetailProInfoFragment.class);
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * Caches a row's child views so getView does not look them up again when the row is
		 * reused.
		 */
		public final class ListItemView { // 自定义控件集合
			public TextView price_tv;
			public TextView workTime_tv;
			public TextView linkman_tv;
			public Button placeOrder;
			public Button delete;
			public Button usermessage;
		}
	}

	/**
	 * 发送短信
	 */
	public void sendMessage() {
		String url = "http://203.0.113.10/didifree/Home/User/sendCode";
		Map<String, String> param = new HashMap<String, String>();
		// mobile is the value stored by the last order-button click.
		param.put("mobile", mobile);
		String updateUrl = Tools.getDoGetUrl(url, param);
		// The response and error callbacks are both empty, so nothing is shown for this request
		// either way.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {

					// response即服务器返回的jsonObject
					@Override
					public void onResponse(JSONObject jo) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		jsonObjectRequest.setTag(AlreadyMarkActivity.this);
		volleyRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * 标的信息对象
	 */
	class ListItem {

		public String price;
		public String workTime;
		public String linkman;
		public String id;
		public String have_order; // 1 代表该竞标已经中标
		public String feedback_id; // 当选为该中标时候，id 等于 feedback_id 说明为该竞标提交了中标订单
		public String worker_mobile;
		public String fid;

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getWorkTime() {
			return workTime;
		}

		public void setWorkTime(String workTime) {
			this.workTime = workTime;
		}

		public String getLinkman() {
			return linkman;
		}

		public void setLinkman(String linkman) {
			this.linkman = linkman;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getHave_order() {
			return have_order;
		}

		public void setHave_order(String have_order) {
			this.have_order = have_order;
		}

		public String getFeedback_id() {
			return feedback_id;
		}

		public void setFeedback_id(String feedback_id) {
			this.feedback_id = feedback_id;
		}

		public String getWorker_mobile() {
			return worker_mobile;
		}

		public void setWorker_mobile(String worker_mobile) {
			this.worker_mobile = worker_mobile;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

	}

}
