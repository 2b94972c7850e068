/*
 * Shows the signed-in user's orders in a list and lets each row open either a cancel dialog or a
 * down-payment dialog. The orders are fetched by the user id stored in shared preferences. A row
 * button writes that order's id into the shared id field and then opens a dialog. The dialog's
 * submit button either sends a cancel request with the typed reason, or fetches payment parameters
 * and hands them to PayActivity. A successful cancel closes the dialog and reloads the list. Each
 * order's status code sets its row label and picks which step image gets its "red" drawable.
 */
package com.example.decorate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import net.sourceforge.gallarel.PayActivity;
import com.caltarel.util.Utility;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyPayMentActivity extends Activity implements OnClickListener{
	
	/**
	 * The Volley queue shared through MyApplication; the list fetch, the cancel request and the
	 * payment request are all added to it.
	 */
	private RequestQueue volleyRequestQueue;
	private SharedPreferences spUserId;
	/**
	 * Stays an empty string when no "userId" is stored; it is sent as the uid parameter of the
	 * list and cancel requests.
	 */
	private String user_id;

	private ListView myOrderLv;
	private ImageView returnHomePageIv;
	private ImageView returnPreviousPageIv;
	
	/**
	 * Replaced by a new list on every list response; the adapter reads it by position, and the
	 * adapter is only created inside that response, so the list is already non-null when it is
	 * read.
	 */
	private ArrayList<ListItem> mList;
	private MyOrderAdapter myOrderAdapter;
	/**
	 * The default display; its width and height size and place both dialogs.
	 */
	private Display display;
	/**
	 * Holds the most recently opened dialog. Opening another overwrites it, and the cancel buttons
	 * and the cancel response dismiss whatever it holds then.
	 */
	private Dialog dialog;
	/**
	 * The reason field of the cancel dialog; it is bound only when chedan() runs, and submit()
	 * reads its text.
	 */
	private EditText descripe;
	/**
	 * The order id of the row whose button was tapped last; submit() and getPayMentFiled() send
	 * whatever value it holds when they run.
	 */
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alreday_payment);
		
		// The queue, user id and display are set up before the first fetch because
		// getMyOrderMessage() and the dialogs depend on them.
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		spUserId = getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
		user_id = spUserId.getString("userId", "");
		WindowManager windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		
		myOrderLv = (ListView) findViewById(R.id.myOrder_lv);
		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
		
		// Loads the order list as soon as the screen is built; the list stays empty until the
		// response arrives.
		getMyOrderMessage();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.returnHomePage_iv:
			// Opens UserActivity without finishing this one, so this screen stays on the back
			// stack.
			Intent intent = new Intent();
			intent.setClass(AlreadyPayMentActivity.this, UserActivity.class);
			startActivity(intent);
			break;
		case R.id.returnPreviousPage_iv:
			finish();
			break;
		}
		
	}
	
	//得到订单信息
	public void getMyOrderMessage()
	{
		// Builds a GET request whose only parameter is uid. The parameter map is passed to
		// Tools.getDoGetUrl to produce the final URL.
		String url = "http://203.0.113.10/didifree/Home/Order/ajaxOrderInfo";
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", user_id);
		
		String updateUrl = Tools.getDoGetUrl(url, param);
		
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl, new Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray ja) {
				
				// A fresh list on each response means a reload replaces the rows rather than
				// appending to them.
				mList = new ArrayList<ListItem>();
				for (int i = 0; i < ja.length(); i++) {
					try {
						JSONObject jo = ja.getJSONObject(i);
						// If an order lacks "sub" or any field read below, getJSONObject/getString
						// throws JSONException. That order is then skipped and the loop goes on
						// with the next one.
						JSONObject sonJo = jo.getJSONObject("sub");
						String order_number = jo.getString("order_number");
						String id = jo.getString("id");
						String member_add_time = sonJo.getString("member_add_time");
						String realname = sonJo.getString("realname");
						String mobile = sonJo.getString("mobile");
						
						// 服务器返回秒级时间戳，补齐为毫秒
						SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// The "000" suffix turns seconds into milliseconds; for example,
						// "1500000000" becomes 1500000000000 ms. The result is formatted in the
						// device's default time zone.
						String time = sdf.format(new Date(Long.valueOf(member_add_time+"000")));
						
						String status = jo.getString("status");
						String quote = jo.getString("quote");
						String firstPay = jo.getString("firstPay");
						
						ListItem item = new ListItem();
						item.setId(id);
						item.setOrderNumber(order_number);
						item.setOrderTime(time);
						item.setFirstPayment(firstPay);
						item.setNo(mobile);
						item.setUserName(realname);
						item.setPrice(quote);
						item.setPayStatus(status);
						mList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					myOrderAdapter = new MyOrderAdapter();
					myOrderLv.setAdapter(myOrderAdapter);
					myOrderAdapter.notifyDataSetChanged();
					Utility.setListViewHeightBasedOnChildren(myOrderLv);
					
				}
				
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// On any Volley error the list is left as it was, and a short toast asks the user
				// to check the network.
				Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		
		volleyRequestQueue.add(jsonArrayRequest);
	}
	
	//首付
	public void downPayMent(){
		// Opens the down-payment dialog. show() runs before setContentView, so the dialog's views
		// exist when the buttons are looked up below.
		dialog = new Dialog(AlreadyPayMentActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.setContentView(R.layout.down_payment_item);

		Window dialogKindWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogKindWindow.getAttributes();
		dialogKindWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		// With LEFT|TOP gravity, x and y are offsets from the top-left corner. On a 1080×1920
		// display this gives x=54, y=576 and a width of 972, which centers the dialog
		// horizontally.
		lp.x = (int) (display.getWidth() * 0.05); // 新位置X坐标
		lp.y = (int) (display.getHeight() * 0.3); // 新位置Y坐标
		lp.height = LayoutParams.WRAP_CONTENT; // 高度
		lp.width = (int) (display.getWidth() * 0.9); // 宽度

		// 设置窗口的属性
		dialogKindWindow.setAttributes(lp);
		// The dialog can be closed by touching outside it or by the back key, as well as by its
		// cancel button.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Button submit = (Button) dialog.findViewById(R.id.submit);
		submit.setOnClickListener(new  OnClickListener(){

			@Override
			public void onClick(View v) {
				// Requests payment parameters for the order whose id the row button stored just
				// before this dialog opened.
				getPayMentFiled();
			}
			
		});
		
		Button bt_cancel = (Button) dialog.findViewById(R.id.cancel_bt);
		bt_cancel.setOnClickListener(new  OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();	
			}
			
		});
		
	}
	
	//撤单
		public void chedan(){
			// Opens the cancel dialog with the same placement rules as downPayMent(), but uses the
			// chedan_item layout, which holds a reason field.
			dialog = new Dialog(AlreadyPayMentActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
			dialog.setContentView(R.layout.chedan_item);

			Window dialogKindWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogKindWindow.getAttributes();
			dialogKindWindow.setGravity(Gravity.LEFT | Gravity.TOP);
			lp.x = (int) (display.getWidth() * 0.05); // 新位置X坐标
			lp.y = (int) (display.getHeight() * 0.3); // 新位置Y坐标
			lp.height = LayoutParams.WRAP_CONTENT; // 高度
			lp.width = (int) (display.getWidth() * 0.9); // 宽度

			// 设置窗口的属性
			dialogKindWindow.setAttributes(lp);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			Button submit = (Button) dialog.findViewById(R.id.submit);
			submit.setOnClickListener(new  OnClickListener(){

				@Override
				public void onClick(View v) {
					// Sends the cancel request for the stored id, with whatever reason has been
					// typed.
					submit();
				}
				
			});
			
			// Bound after setContentView so that findViewById can locate the field inside the
			// dialog's layout.
			descripe = (EditText) dialog.findViewById(R.id.descripe);
			
			Button bt_cancel = (Button) dialog.findViewById(R.id.cancel_bt);
			bt_cancel.setOnClickListener(new  OnClickListener(){

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();	
				}
				
			});
			
		}
		
		
		/**
		 * Sends a GET cancel request with uid, id and the reason. Only the reason is URL-encoded
		 * here, as UTF-8.
		 */
		public void submit()
		{
			String url = "http://203.0.113.10/didifree/Home/Order/cancelOrder";
			
			Map<String, String> param = new HashMap<String, String>();
			// uid and id are put before encoding starts, so if encoding throws, the request still
			// carries them but has no cancel_info.
			try {
				param.put("uid", user_id);
				param.put("id", id);
				param.put("cancel_info", URLEncoder.encode(descripe.getText().toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			String updateUrl = Tools.getDoGetUrl(url, param);
			
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jo) {
					try {
						String status = jo.getString("status");
						String info = jo.getString("info");
						// Status "1" means success: the server's info text is shown, the dialog
						// closes and the list reloads so the order's new status appears. Any other
						// status shows the info text and leaves the dialog open for another try.
						if(status.equals("1"))
						{
							
							Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							getMyOrderMessage();
						}
						else
						{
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
		
		//得到首付费用
		public void getPayMentFiled()
		{
			// Sends only order_id and expects a JSON object carrying the fields that PayActivity
			// needs.
			String url = "http://203.0.113.10/didifree/Home/WechatPay/appNewPay";
			
			Map<String, String> param = new HashMap<String, String>();
			param.put("order_id", id);
			
			String updateUrl = Tools.getDoGetUrl(url, param);
			
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jo) {
					try {
						// If any of the five fields is missing, a JSONException is raised and only
						// the stack trace is printed. PayActivity does not start, and the dialog
						// stays open.
						String prepayid = jo.getString("prepayid");
						String sign = jo.getString("sign");
						String noncestr = jo.getString("noncestr");
						String packageName = jo.getString("package");
						String timestamp = jo.getString("timestamp");
						
						Intent intent = new Intent(AlreadyPayMentActivity.this, PayActivity.class);
						intent.putExtra("prepayid", prepayid);
						intent.putExtra("sign", sign);
						intent.putExtra("noncestr", noncestr);
						// The server key "package" is forwarded under the extra name
						// "packageName"; the other four keys keep their names.
						intent.putExtra("packageName", packageName);
						intent.putExtra("timestamp", timestamp);
						startActivity(intent);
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


	//订单信息javaBean
	class ListItem {
		public String id;
		public String orderNumber;
		public String payStatus;
		public String orderTime;
		public String price;
		public String firstPayment;
		public String userName;
		public String no;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getOrderNumber() {
			return orderNumber;
		}

		public void setOrderNumber(String orderNumber) {
			this.orderNumber = orderNumber;
		}
		
		public String getPayStatus() {
			return payStatus;
		}

		public void setPayStatus(String payStatus) {
			this.payStatus = payStatus;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getFirstPayment() {
			return firstPayment;
		}

		public void setFirstPayment(String firstPayment) {
			this.firstPayment = firstPayment;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getNo() {
			return no;
		}

		public void setNo(String no) {
			this.no = no;
		}

	}

	/**
	 * Binds mList to the rows using the view-holder pattern. The item id is simply the position.
	 */
	class MyOrderAdapter extends BaseAdapter {

		/**
		 * Caches a row's views in the view's tag so that findViewById runs only when a row is
		 * first inflated.
		 */
		public final class ListItemView {
			public TextView orderNumber_tv;
			public TextView payStatus_tv;
			
			public TextView orderTime_tv;
			public TextView price_tv;
			
			public TextView firstPayment_tv;
			public TextView userName_tv;
			public TextView no_tv;
			
			public ImageView createOrder_iv;
			public ImageView alredayPay_iv;
			public ImageView constructionCompletion_iv;
			public ImageView finalPayment_iv;
			public ImageView finish_iv;
			
			public Button firstPayment;
			public Button Chechan;

		}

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ListItemView listItemView;
			if (convertView == null) {
				listItemView = new ListItemView();
				// Inflated with a null parent, so the layout's root layout parameters are not
				// applied here; ListView assigns defaults.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.already_payment_item, null);
				
				listItemView.orderNumber_tv = (TextView) convertView.findViewById(R.id.orderNumber_tv);
				listItemView.payStatus_tv = (TextView) convertView.findViewById(R.id.payStatus_tv);
				
				listItemView.orderTime_tv = (TextView) convertView.findViewById(R.id.orderTime_tv);
				listItemView.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
				
				listItemView.firstPayment_tv = (TextView) convertView.findViewById(R.id.firstPayment_tv);
				listItemView.userName_tv = (TextView) convertView.findViewById(R.id.userName_tv);
				listItemView.no_tv = (TextView) convertView.findViewById(R.id.no_tv);
				
				listItemView.createOrder_iv = (ImageView) convertView.findViewById(R.id.createOrder_iv);
				listItemView.alredayPay_iv = (ImageView) convertView.findViewById(R.id.alredayPay_iv);
				listItemView.constructionCompletion_iv = (ImageView) convertView.findViewById(R.id.constructionCompletion_iv);
				listItemView.finalPayment_iv = (ImageView) convertView.findViewById(R.id.finalPayment_iv);
				listItemView.finish_iv = (ImageView) convertView.findViewById(R.id.finish_iv);
				
				listItemView.firstPayment = (Button) convertView.findViewById(R.id.firstPayment);
				listItemView.Chechan = (Button) convertView.findViewById(R.id.Chechan);

				convertView.setTag(listItemView);
				
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			listItemView.orderNumber_tv.setText(mList.get(position).getOrderNumber());
			listItemView.orderTime_tv.setText(mList.get(position).getOrderTime());
			listItemView.price_tv.setText(mList.get(position).getPrice());
			listItemView.firstPayment_tv.setText(mList.get(position).getFirstPayment());
			listItemView.userName_tv.setText(mList.get(position).getUserName());
			listItemView.no_tv.setText(mList.get(position).getNo());
			
			
			String status = mList.get(position).getPayStatus();
			// 复用的行先恢复付款、撤单按钮
			listItemView.firstPayment.setBackgroundResource(android.R.drawable.btn_default);
			listItemView.Chechan.setVisibility(View.VISIBLE);
				// Maps status codes to labels and step images. "1" is awaiting down payment and
				// uses createorderred. "10" is down payment made and uses alredaypayred. "15" is
				// work completed, awaiting final payment, and uses constructioncompletionred. "20"
				// is final payment made and uses finalpaymentred. "30" is cancellation requested;
				// it changes only the label and the buttons. Any other code leaves the label and
				// step images as the recycled view had them, or as the layout inflates them.
				if(status.equals("1")){
					listItemView.payStatus_tv.setText("待首付");
					listItemView.createOrder_iv.setVisibility(View.VISIBLE);
					listItemView.alredayPay_iv.setVisibility(View.VISIBLE);
					listItemView.constructionCompletion_iv.setVisibility(View.VISIBLE);
					listItemView.finalPayment_iv.setVisibility(View.VISIBLE);
					listItemView.finish_iv.setVisibility(View.VISIBLE);
					
					listItemView.createOrder_iv.setBackgroundResource(R.drawable.createorderred);
					listItemView.alredayPay_iv.setBackgroundResource(R.drawable.alredaypay);
					listItemView.constructionCompletion_iv.setBackgroundResource(R.drawable.constructioncompletion);
					listItemView.finalPayment_iv.setBackgroundResource(R.drawable.finalpayment);
					listItemView.finish_iv.setBackgroundResource(R.drawable.finish);
					
				}
				else if(status.equals("10")){
					listItemView.payStatus_tv.setText("已首付");
					listItemView.createOrder_iv.setVisibility(View.VISIBLE);
					listItemView.alredayPay_iv.setVisibility(View.VISIBLE);
					listItemView.constructionCompletion_iv.setVisibility(View.VISIBLE);
					listItemView.finalPayment_iv.setVisibility(View.VISIBLE);
					listItemView.finish_iv.setVisibility(View.VISIBLE);
					
					listItemView.createOrder_iv.setBackgroundResource(R.drawable.createorder);
					listItemView.alredayPay_iv.setBackgroundResource(R.drawable.alredaypayred);
					listItemView.constructionCompletion_iv.setBackgroundResource(R.drawable.constructioncompletion);
					listItemView.finalPayment_iv.setBackgroundResource(R.drawable.finalpayment);
					listItemView.finish_iv.setBackgroundResource(R.drawable.finish);
				}
				else if(status.equals("15")){
					listItemView.payStatus_tv.setText("已完工，待付尾款");
					listItemView.createOrder_iv.setVisibility(View.VISIBLE);
					listItemView.alredayPay_iv.setVisibility(View.VISIBLE);
					listItemView.constructionCompletion_iv.setVisibility(View.VISIBLE);
					listItemView.finalPayment_iv.setVisibility(View.VISIBLE);
					listItemView.finish_iv.setVisibility(View.VISIBLE);
					
					listItemView.createOrder_iv.setBackgroundResource(R.drawable.createorder);
					listItemView.alredayPay_iv.setBackgroundResource(R.drawable.alredaypay);
					listItemView.constructionCompletion_iv.setBackgroundResource(R.drawable.constructioncompletionred);
					listItemView.finalPayment_iv.setBackgroundResource(R.drawable.finalpayment);
					listItemView.finish_iv.setBackgroundResource(R.drawable.finish);
					
				}
				else if(status.equals("20")){
					listItemView.payStatus_tv.setText("已付尾款");
					listItemView.createOrder_iv.setVisibility(View.VISIBLE);
					listItemView.alredayPay_iv.setVisibility(View.VISIBLE);
					listItemView.constructionCompletion_iv.setVisibility(View.VISIBLE);
					listItemView.finalPayment_iv.setVisibility(View.VISIBLE);
					listItemView.finish_iv.setVisibility(View.VISIBLE);
					
					listItemView.createOrder_iv.setBackgroundResource(R.drawable.createorder);
					listItemView.alredayPay_iv.setBackgroundResource(R.drawable.alredaypay);
					listItemView.constructionCompletion_iv.setBackgroundResource(R.drawable.constructioncompletion);
					listItemView.finalPayment_iv.setBackgroundResource(R.drawable.finalpaymentred);
					listItemView.finish_iv.setBackgroundResource(R.drawable.finish);
					
				}
				else if(status.equals("30")){
					listItemView.payStatus_tv.setText("申请撤单");
					
					// For a cancellation request, the payment button takes the chedan drawable and
					// the cancel button is hidden. The reset just above restores both for the next
					// status bound to this view.
					listItemView.firstPayment.setBackgroundResource(R.drawable.chedan);
					listItemView.Chechan.setVisibility(View.GONE);
					
				}
			
			// The listeners are reassigned on every bind, so a recycled row acts on the position
			// it currently shows, not on the one it was first created for.
			listItemView.Chechan.setOnClickListener(new  OnClickListener(){

				@Override
				public void onClick(View v) {
					// The row's order id has to be stored before chedan() opens the dialog,
					// because submit() reads it from the field.
					id = mList.get(position).getId();
					chedan();
				}
				
			});
			
			listItemView.firstPayment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Stores this row's id for getPayMentFiled() before the down-payment dialog
					// opens.
					id = mList.get(position).getId();
					downPayMent();
				}
			});

			return convertView;
		}

	}

}
