/*
 * Shows the signed-in user's orders as a list and lets the user request acceptance on orders whose
 * status is "10". onCreate reads the saved user id and calls getMyOrderMessage, which fetches the
 * orders over Volley and fills mList. MyOrderAdapter draws each row from that list. The "10" row's
 * button stores the order's id and mobile in activity fields and opens a confirm dialog.
 * Confirming calls submit, which posts those fields and, on success, calls sendMessage and reloads
 * the list.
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
import com.example.decorate.R;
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

/**
 * Handles clicks on both header icons itself. Every network callback runs on the main thread
 * through the shared Volley queue, so the list and adapter are only touched from that thread.
 */
public class AlreadyPayWorkActivity extends Activity implements View.OnClickListener{
	private ImageView returnHomePageIv,returnPreviousPageIv;
	private RequestQueue volleyRequestQueue;
	private SharedPreferences spUserId;
	private String user_id;
	private ListView myOrderLv;
	private  MyOrderAdapter myOrderAdapter;
	/**
	 * Stays null until the first JSON array response arrives. Each later array response replaces
	 * it with a new list rather than clearing it.
	 */
	private ArrayList<ListItem> mList;
	/**
	 * Selected order's id and mobile, written by row button listeners and read later by submit and
	 * sendMessage. They must be set before the dialog is confirmed, and each new click overwrites
	 * them.
	 */
	private String id,mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.already_par_work);
		// Uses the app-wide request queue rather than one per screen, so requests outlive a single
		// click handler.
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		returnHomePageIv=(ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv=(ImageView) findViewById(R.id.returnPreviousPage_iv);
		
		spUserId = getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
		// The saved user id is read once here. It is sent unchanged as the fid query parameter,
		// and a missing key yields the default given here.
		user_id = spUserId.getString("userId", "");
		myOrderLv = (ListView) findViewById(R.id.myOrder_lv);
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
		
		// Loads the list once per creation. It is loaded again only after a successful submit.
		getMyOrderMessage();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回首页
		case R.id.returnHomePage_iv:
			// Starts the home screen as a new entry without finishing this one, so it stays on the
			// back stack.
			Intent intent = new Intent();
			intent.setClass(AlreadyPayWorkActivity.this, WorkActivity.class);
			startActivity(intent);
			break;
		// 返回上一页
		case R.id.returnPreviousPage_iv:
			finish();
			break;
		default:
			break;
		}
	}
	
	// =============================我的订单==============================
		public void getMyOrderMessage() {
			String url = "http://203.0.113.10/didifree/Home/Order/ajaxForemanInfo";
			Map<String, String> param = new HashMap<String, String>();
			param.put("fid", user_id);

			// Tools.getDoGetUrl builds the final GET address from the base path and the fid
			// parameter.
			String updateUrl = Tools.getDoGetUrl(url, param);
			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					updateUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// Peeks at the first JSON value to choose a branch. A JSON object
								// reply is ignored and leaves the current list on screen.
								Object josnObject = new JSONTokener(response).nextValue();
					            if (josnObject instanceof JSONObject){
					            }else if (josnObject instanceof JSONArray){
					            	// The text is parsed a second time here, as an array this
					            	// time.
					            	JSONArray ja=new JSONArray(response);
									// A fresh list for each response, so rows from an earlier load
									// never pile up.
									mList = new ArrayList<AlreadyPayWorkActivity.ListItem>();
									for (int i = 0; i < ja.length(); i++) {
										// Each element is parsed inside its own try block. An
										// element missing any key, including the nested "sub"
										// object, is skipped and the rest are still added.
										try {
											JSONObject jo = ja.getJSONObject(i);
											// 订单号
											String orderNo = jo.getString("order_number");
											// 订单状态
											String status = jo.getString("status");
											// 订单id
											String id = jo.getString("id");
											// 子层
											JSONObject sonJo = jo.getJSONObject("sub");
											// 需求 
											String needAll = sonJo.getString("needAll");
											// 小区名
											String community_name = sonJo.getString("community_name");
											// 业主名
											String userName = sonJo.getString("userName");
											// 预算
											String budget = sonJo.getString("budget");
											// 手机号
											String mobile = sonJo.getString("mobile");
											// 描述信息
											String msg = sonJo.getString("msg");
											// 发布时间
											String add_time = sonJo.getString("add_time");
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											// add_time is in seconds, and appending three zeros
											// makes it milliseconds. For example, "1500000000"
											// becomes 1500000000000 ms. The pattern is formatted
											// in the device's default time zone.
											String time = sdf.format(new Date(Long.valueOf(add_time+ "000"))); 
	
											ListItem item = new ListItem();
											item.setId(id);
											item.setOrderNo(orderNo);
											item.setPayStatus(status);
											item.setAdd_time(time);
											item.setBudget(budget);
											item.setCommunity_name(community_name);
											item.setMobile(mobile);
											item.setMsg(msg);
											item.setNeedAll(needAll);
											item.setUserName(userName);
											mList.add(item);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// A new adapter is attached on every load, so it always reads
									// the list just built.
									myOrderAdapter = new MyOrderAdapter();
									myOrderLv.setAdapter(myOrderAdapter);
									myOrderAdapter.notifyDataSetChanged();
									// Runs after the adapter is set, so the helper can work from
									// the new rows.
									Utility.setListViewHeightBasedOnChildren(myOrderLv);
					            }
							} catch (JSONException e) {
									e.printStackTrace();
								}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Any Volley failure, including an HTTP error status, shows the same
							// connection message.
							Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
						}
					});
			volleyRequestQueue.add(stringRequest);
		}
		/**
		 * Holds one order exactly as the server sent it. All fields are strings, and add_time has
		 * already been formatted.
		 */
		class ListItem {
			private String orderNo; // 订单号
			private String community_name; // 小区名称
			private String userName;// 用户姓名
			private String budget; // 预算
			private String mobile; // 电话号码
			private String needAll;// 需求
			private String msg;// 其他描述
			private String add_time;// 发布时间
			private String payStatus;//支付状态
			private String id;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getOrderNo() {
				return orderNo;
			}

			public void setOrderNo(String orderNo) {
				this.orderNo = orderNo;
			}

			public String getCommunity_name() {
				return community_name;
			}

			public void setCommunity_name(String community_name) {
				this.community_name = community_name;
			}

			public String getUserName() {
				return userName;
			}

			public void setUserName(String userName) {
				this.userName = userName;
			}

			public String getBudget() {
				return budget;
			}

			public void setBudget(String budget) {
				this.budget = budget;
			}

			public String getMobile() {
				return mobile;
			}

			public void setMobile(String mobile) {
				this.mobile = mobile;
			}

			public String getNeedAll() {
				return needAll;
			}

			public void setNeedAll(String needAll) {
				this.needAll = needAll;
			}

			public String getMsg() {
				return msg;
			}

			public void setMsg(String msg) {
				this.msg = msg;
			}

			public String getAdd_time() {
				return add_time;
			}

			public void setAdd_time(String add_time) {
				this.add_time = add_time;
			}

			public String getPayStatus() {
				return payStatus;
			}

			public void setPayStatus(String payStatus) {
				this.payStatus = payStatus;
			}
		}

		class MyOrderAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				// Reads the activity's mList field directly, so it always reflects the list from
				// the latest load.
				return mList.size();
			}

			@Override
			public Object getItem(int position) {
				return mList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Rows have no stable id, so the row's position is used instead.
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ListItemView listItemView = null;
				// Rows are recycled by the ListView. The view lookups run only when a row is first
				// inflated and are cached in the tag.
				if (convertView == null) {
					listItemView = new ListItemView();
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alreday_pay_work_item, null);
					listItemView.orderNumber_tv = (TextView) convertView.findViewById(R.id.orderNumber_tv);
					listItemView.villageName_tv = (TextView) convertView.findViewById(R.id.villageName_tv);
					listItemView.userName_tv = (TextView) convertView.findViewById(R.id.userName_tv);
					listItemView.bundel_tv = (TextView) convertView.findViewById(R.id.bundel_tv);
					listItemView.no_tv = (TextView) convertView.findViewById(R.id.no_tv);
					listItemView.need_tv = (TextView) convertView.findViewById(R.id.need_tv);
					listItemView.describe_tv = (TextView) convertView.findViewById(R.id.describe_tv);
					listItemView.orderTime_tv = (TextView) convertView.findViewById(R.id.orderTime_tv);
					listItemView.orderStatus = (Button) convertView.findViewById(R.id.orderStatus);
					listItemView.details = (Button) convertView.findViewById(R.id.details);
					listItemView.alreadyPay = (Button) convertView.findViewById(R.id.alreadyPay);
					listItemView.payStatus_tv=(TextView) convertView.findViewById(R.id.payStatus_tv);
					// 申请验收
					listItemView.acceptancePayment=(Button) convertView.findViewById(R.id.acceptancePayment);
					convertView.setTag(listItemView);
				} else {
					listItemView = (ListItemView) convertView.getTag();
				}

				listItemView.orderNumber_tv.setText(mList.get(position).getOrderNo());
				listItemView.villageName_tv.setText(mList.get(position).getCommunity_name());
				listItemView.userName_tv.setText(mList.get(position).getUserName());
				listItemView.bundel_tv.setText(mList.get(position).getBudget());
				listItemView.no_tv.setText(mList.get(position).getMobile());
				listItemView.need_tv.setText(mList.get(position).getNeedAll());
				listItemView.describe_tv.setText(mList.get(position).getMsg());
				listItemView.orderTime_tv.setText(mList.get(position).getAdd_time());
				String status = mList.get(position).getPayStatus();
				// 复用的行先恢复布局里的显示状态
				listItemView.orderStatus.setVisibility(View.VISIBLE);
				listItemView.alreadyPay.setVisibility(View.GONE);
				listItemView.acceptancePayment.setVisibility(View.GONE);
				// 已中标
				if (status.equals("1")) {
					listItemView.orderStatus.setBackgroundResource(R.drawable.zb);
					listItemView.payStatus_tv.setText("已中标");
				} // 已支付定金
				else if (status.equals("5")) {
					listItemView.orderStatus.setBackgroundResource(R.drawable.yfdj);
					listItemView.payStatus_tv.setText("已付定金");
				} // 已支付首付
				else if (status.equals("10")) {
					listItemView.alreadyPay.setVisibility(View.VISIBLE);
					listItemView.alreadyPay.setBackgroundResource(R.drawable.yssf);
					listItemView.payStatus_tv.setText("已付首付");
					listItemView.orderStatus.setVisibility(View.GONE);
					listItemView.acceptancePayment.setVisibility(View.VISIBLE);
					listItemView.acceptancePayment.setText("申请验收及尾款");
					// The listener captures this row's position. It reads mList when clicked, not
					// when the row is bound.
					listItemView.acceptancePayment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The id and mobile go into activity fields because submit and
							// sendMessage take no arguments and read them from there.
							id = mList.get(position).getId();
							mobile=mList.get(position).getMobile();
							applyCheckAccept();
						}
					});
				}
				// 已申请验收
				else if (status.equals("15")) {
					listItemView.orderStatus.setBackgroundResource(R.drawable.ysz);
					listItemView.payStatus_tv.setText("验收中");
				} else if (status.equals("20")) {
					listItemView.orderStatus.setBackgroundResource(R.drawable.jq);
					listItemView.payStatus_tv.setText("款项已结清");
				} else if (status.equals("25")) {
					listItemView.orderStatus.setBackgroundResource(R.drawable.complete);
					listItemView.payStatus_tv.setText("订单完成");
				} else if (status.equals("30")) {
					listItemView.orderStatus.setBackgroundResource(R.drawable.chedan);
					listItemView.payStatus_tv.setText("撤单审核中");
				}
				// Reattached on every bind, so a recycled row opens the order it now shows.
				listItemView.details.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This also overwrites the shared id field, although the detail screen
						// receives it through the intent extra.
						id = mList.get(position).getId();
						Intent intent = new Intent(AlreadyPayWorkActivity.this, OrderDetailWorkActivity.class);
						intent.putExtra("id", id);
						startActivity(intent);
					}
				});

				return convertView;
			}

			/**
			 * Caches a row's child views in its tag, so getView skips repeated findViewById calls.
			 */
			public final class ListItemView {
				public TextView orderNumber_tv; // 订单号
				public TextView villageName_tv; // 小区名

				public TextView userName_tv; // 户主名

				public TextView bundel_tv; // 预算价钱
				public TextView no_tv;// 电话
				public TextView need_tv;// 需求
				public TextView describe_tv;// 描述
				public TextView orderTime_tv; // 下单时间
				public Button orderStatus; // 订单状态
				public TextView payStatus_tv;// 支付状态
				public Button details;// 详情
				public Button alreadyPay;// 已支付
				public Button acceptancePayment;
			}

		}
		// 申请验收
		public void applyCheckAccept() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog can't be dismissed by back or an outside tap. The user has to choose one
			// of the two buttons.
			builder.setCancelable(false);
			builder.setTitle("确定进已完工,申请验收吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Runs only on confirm. The negative button just closes the dialog with no
					// request.
					submit();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.show();
		}
		public void submit() {
			String url = "http://203.0.113.10/didifree/Home/Order/orderDone";
			Map<String, String> param = new HashMap<String, String>();
			// Uses whatever id and mobile the last "10" row click stored.
			param.put("id", id);
			param.put("mobile", mobile);
			String updateUrl = Tools.getDoGetUrl(url,param);
			// Volley's JsonObjectRequest sends a GET when the request body is null, so the
			// parameters travel only in the URL.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					updateUrl, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jo) {
							try {
								String status=jo.getString("status");
								String info=jo.getString("info");
								// Only the status string "1" counts as success. Any other value
								// shows the server's info text and leaves the list as it is.
								if (status.equals("1")) {
									Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
									// The message request and the list reload go into the queue
									// one after the other, without waiting for each other.
									sendMessage();
									// The reload picks up the new status for the order, so that
									// row stops showing the acceptance button.
									getMyOrderMessage();
								} else{
									Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
								}
								
								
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
		// 调用 sendCode 接口，结果不处理
		public void sendMessage() {
			String url = "http://203.0.113.10/didifree/Home/User/sendCode";
			Map<String, String> param = new HashMap<String, String>();
			// Reads the same mobile field that submit just used. The response and any error are
			// both ignored.
			param.put("mobile", mobile);
			String updateUrl = Tools.getDoGetUrl(url,param);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					updateUrl, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jo) {
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			// Queued without a tag, so it can't be cancelled by tag along with the screen.
			volleyRequestQueue.add(jsonObjectRequest);
		}
}
