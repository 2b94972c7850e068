/*
 * Lists the signed-in user's decoration orders and lets the user pay a deposit through WeChat,
 * cancel an order, rate an order or phone the contact; it also receives the WeChat SDK's payment
 * result. onResume calls getMyOrderMessage, which downloads the orders as a JSON array, rebuilds
 * mList and installs a fresh MyOrderAdapter, whose getView styles each row by its status string.
 * Row buttons write the tapped order's id into the shared field id before calling downPayMent or
 * chedan, and the submit handlers of those dialogs read that field later. The IWXAPI is built in
 * onCreate, and onNewIntent hands later intents to it, so onResp sees each payment outcome.
 */
package com.example.decorate.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.decorate.AppraiseOrderActivity;
import com.example.decorate.R;
import com.example.decorate.UserActivity;
import com.caltarel.util.Utility;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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
import org.json.JSONTokener;

/**
 * Serves as the WeChat SDK event handler through onReq and onResp, and as the click listener for
 * the two header icons.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler ,View.OnClickListener{

	/**
	 * Used only by the log line in onResp.
	 */
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    /**
     * Created in onCreate; routes incoming intents to onReq/onResp, reports the installed WeChat
     * API level and sends the PayReq.
     */
    private IWXAPI api;
    private ImageView returnHomePageIv;
    private ImageView returnPreviousPageIv;
    
    private ListView myOrderLv;
    private MyOrderAdapter myOrderAdapter;
    private RequestQueue volleyRequestQueue;
    /**
     * Replaced with a new list on every successful load; the adapter and the row click handlers
     * index into whichever list is current when they run.
     */
    private ArrayList<ListItem> mList;
    private SharedPreferences spUserId;
    /**
     * Read from the "userIdxml" preferences, with "" when absent; sent as uid in both the
     * order-list and the cancel requests.
     */
    private String user_id;
    /**
     * Holds whichever dialog was opened last, deposit or cancel; the cancel response handler
     * dismisses this field on success.
     */
    private Dialog dialog;
    /**
     * Captured once in onCreate and used to size both dialogs relative to the screen.
     */
    private Display display;
    /**
     * Order id of the row whose button was tapped last; the deposit request and submit() read it
     * instead of taking a parameter.
     */
    private String id;
    /**
     * Progress dialog shown while the prepay request runs; every path of that request dismisses
     * it.
     */
    private ProgressDialog myDialog;
    /**
     * The fields from here to timestamp hold the prepay response and are copied into the PayReq.
     */
    private String prepayid;
	private String sign;
	private String noncestr;
	private String packageName;
	/**
	 * Bound in chedan to the cancel dialog's text box; submit reads the cancel reason from it.
	 */
	private EditText descripe;
	private String timestamp;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alreday_payment);
		volleyRequestQueue = MyApplication.get().getRequestQueue();
    	// The API must exist before handleIntent, because that call dispatches the launching
    	// intent's WeChat payload to this handler.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    	// When WeChat starts this activity with a payment result, this call delivers it to onResp.
    	api.handleIntent(getIntent(), this);
    	api.registerApp("YOUR_WX_APP_ID");
    	
    	spUserId = getSharedPreferences("userIdxml", MODE_PRIVATE);  
        user_id = spUserId.getString("userId","");
        WindowManager windowManager = this.getWindowManager();
        display = windowManager.getDefaultDisplay();
    	
        // Only the list and the two header icons are bound here; row views are bound per row by
        // the adapter.
        myOrderLv = (ListView)findViewById(R.id.myOrder_lv);
        returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
        returnPreviousPageIv =  (ImageView) findViewById(R.id.returnPreviousPage_iv);
        returnHomePageIv.setOnClickListener(this);  
        returnPreviousPageIv.setOnClickListener(this);  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // Reloading on every resume refreshes order statuses after returning from WeChat, from
		 // the appraisal screen or from a dial.
		 getMyOrderMessage();
	}


	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent; a reused activity skips onCreate, so
        // this is where a later WeChat result reaches onResp.
        setIntent(intent);
        api.handleIntent(intent, this);

    }

	/**
	 * No incoming WeChat request type is acted on; only responses matter here.
	 */
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
        // The toasts below only report the outcome; the list reflects the server status after the
        // onResume that follows.
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // 5 is the WeChat pay command type
        if(resp.getType()== 5){
        	// errCode 0 reports success, -2 a user cancel and -1 a failure; any other code shows
        	// no toast.
        	if(resp.errCode == 0){
                Toast.makeText(this.getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
        	}
        	else if(resp.errCode == -2){
                Toast.makeText(this.getApplicationContext(), "您已取消支付", Toast.LENGTH_SHORT).show();
        	}
        	else if(resp.errCode == -1){
                Toast.makeText(this.getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
        	}
        }
        
	}
    /**
     * One order row; every field is a string copied from the server JSON, and payStatus picks the
     * branch in getView.
     */
    class ListItem{
    	public String id;
    	public String work_id;
    	public String orderNumber;
    	public String payStatus;
    	public String orderTime;
    	public String price;
    	public String firstPayment;
    	public String userName;
    	/**
    	 * Holds the contact's mobile number from the order's "sub" object; the row shows it and
    	 * dials it.
    	 */
    	public String no;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getWork_id() {
			return work_id;
		}
		public void setWork_id(String work_id) {
			this.work_id = work_id;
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
    
    @Override
	public void onClick(View v) {
		// The home icon starts UserActivity while this activity stays on the back stack; the back
		// icon finishes it.
		switch(v.getId()){
		case R.id.returnHomePage_iv :
			Intent intent = new Intent();  
	        intent.setClass(this, UserActivity.class);   
	        startActivity(intent); 
			break;
		case R.id.returnPreviousPage_iv :
			finish();
			break;
		default :
			break;
		}
	}
    
    
    
    
    
    /**
     * Reads mList directly, so it must be created only after mList is filled, which is the order
     * getMyOrderMessage follows.
     */
    class MyOrderAdapter extends BaseAdapter{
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
			// Rows have no stable key, so the position doubles as the item id.
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView;
			// A recycled convertView still carries the state of another order, so every view
			// touched by a status branch must be set again on each bind.
			if(convertView == null){
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.already_payment_item, null);
				listItemView.orderNumber_tv = (TextView) convertView.findViewById(R.id.orderNumber_tv);
				listItemView.payStatus_tv = (TextView) convertView.findViewById(R.id.payStatus_tv);
				listItemView.orderTime_tv = (TextView) convertView.findViewById(R.id.orderTime_tv);
				listItemView.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
				listItemView.firstPayment_tv = (TextView) convertView.findViewById(R.id.firstPayment_tv);
				listItemView.userName_tv = (TextView) convertView.findViewById(R.id.userName_tv);
				listItemView.no_tv = (TextView) convertView.findViewById(R.id.no_tv);

				
				listItemView.createOrder_iv = (ImageView) convertView.findViewById(R.id.createOrder_iv);
				listItemView.frontmoney_iv = (ImageView) convertView.findViewById(R.id.frontmoney_iv);
				listItemView.alredayPay_iv = (ImageView) convertView.findViewById(R.id.alredayPay_iv);
				listItemView.constructionCompletion_iv = (ImageView) convertView.findViewById(R.id.constructionCompletion_iv);
				listItemView.finalPayment_iv = (ImageView) convertView.findViewById(R.id.finalPayment_iv);
				listItemView.finish_iv = (ImageView) convertView.findViewById(R.id.finish_iv);
				
				

				listItemView.firstPayment = (Button) convertView.findViewById(R.id.firstPayment);
				listItemView.firstPaymentImage = (Button) convertView.findViewById(R.id.firstPaymentImage);
				listItemView.finalPayment = (Button) convertView.findViewById(R.id.finalPayment);
				listItemView.Chechan = (Button) convertView.findViewById(R.id.Chechan);
				listItemView.apprise = (Button) convertView.findViewById(R.id.apprise);
				listItemView.paymentStatus_tv = (TextView) convertView.findViewById(R.id.paymentStatus_tv);
				listItemView.paymentStatus_ll = (LinearLayout) convertView.findViewById(R.id.paymentStatus_ll);
				
				listItemView.callPhone_ll = (LinearLayout) convertView.findViewById(R.id.callPhone_ll);
				
				// The holder is stored in the tag so reused rows skip the findViewById calls
				// above.
				convertView.setTag(listItemView);
			}
			else{
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.orderNumber_tv.setText(mList.get(position).getOrderNumber());
			listItemView.orderTime_tv.setText(mList.get(position).getOrderTime());
			listItemView.price_tv.setText(mList.get(position).getPrice()+"元");
			listItemView.userName_tv.setText(mList.get(position).getUserName());
			listItemView.no_tv.setText(mList.get(position).getNo());
			// Compared with equals against "1", "5", "10", "15", "20", "25" and "30"; any other
			// value keeps the reset defaults set just below.
			String status = mList.get(position).getPayStatus(); 
			// The listener is replaced on every bind so it captures this row's final position and
			// dials this order's number.
			listItemView.callPhone_ll.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {  
	            	String mobilePhone= mList.get(position).getNo();
	            	 // ACTION_DIAL opens the dialer with the number filled in and lets the user
	            	 // place the call.
	            	 Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobilePhone));
	            			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            			    startActivity(intent); 
	                }  
	            }); 
			// 复用的行先恢复付款、撤单、评价按钮和付款一行
			listItemView.firstPayment.setVisibility(View.VISIBLE);
			listItemView.Chechan.setVisibility(View.VISIBLE);
			listItemView.apprise.setVisibility(View.GONE);
			listItemView.paymentStatus_tv.setText("首付:");
			listItemView.firstPayment_tv.setText("");
			// Status "1": only the first progress step is red, the pay button stays visible, and
			// the amount line shows the deposit; a firstPay of "300" reads "300元  (定金1.5%)".
			if(status.equals("1")){
				listItemView.payStatus_tv.setText("待付款");
				listItemView.createOrder_iv.setVisibility(View.VISIBLE);
				listItemView.frontmoney_iv.setVisibility(View.VISIBLE);
				listItemView.alredayPay_iv.setVisibility(View.VISIBLE);
				listItemView.constructionCompletion_iv.setVisibility(View.VISIBLE);
				listItemView.finalPayment_iv.setVisibility(View.VISIBLE);
				listItemView.finish_iv.setVisibility(View.VISIBLE);
				
				
				listItemView.createOrder_iv.setBackgroundResource(R.drawable.createorderred);
				listItemView.frontmoney_iv.setBackgroundResource(R.drawable.frontmoney);
				listItemView.alredayPay_iv.setBackgroundResource(R.drawable.alredaypay);
				listItemView.constructionCompletion_iv.setBackgroundResource(R.drawable.constructioncompletion);
				listItemView.finalPayment_iv.setBackgroundResource(R.drawable.finalpayment);
				listItemView.finish_iv.setBackgroundResource(R.drawable.finish);
				
				listItemView.firstPaymentImage.setVisibility(View.GONE);
				listItemView.paymentStatus_tv.setText("付款:");
				listItemView.firstPayment_tv.setText(mList.get(position).getFirstPayment()+"元"+"  (定金1.5%)");			
				}
			else if(status.equals("5")){
				listItemView.payStatus_tv.setText("已付定金");
				listItemView.createOrder_iv.setVisibility(View.VISIBLE);
				listItemView.frontmoney_iv.setVisibility(View.VISIBLE);
				listItemView.alredayPay_iv.setVisibility(View.VISIBLE);
				listItemView.constructionCompletion_iv.setVisibility(View.VISIBLE);
				listItemView.finalPayment_iv.setVisibility(View.VISIBLE);
				listItemView.finish_iv.setVisibility(View.VISIBLE);
				
				listItemView.createOrder_iv.setBackgroundResource(R.drawable.createorder);
				listItemView.frontmoney_iv.setBackgroundResource(R.drawable.frontmoneyred);
				listItemView.alredayPay_iv.setBackgroundResource(R.drawable.alredaypay);
				listItemView.constructionCompletion_iv.setBackgroundResource(R.drawable.constructioncompletion);
				listItemView.finalPayment_iv.setBackgroundResource(R.drawable.finalpayment);
				listItemView.finish_iv.setBackgroundResource(R.drawable.finish);
				
				listItemView.firstPayment.setVisibility(View.GONE);
				listItemView.firstPaymentImage.setBackgroundResource(R.drawable.yfdj);	
				listItemView.firstPaymentImage.setVisibility(View.VISIBLE);
				listItemView.paymentStatus_ll.setVisibility(View.VISIBLE);
				listItemView.paymentStatus_tv.setText("定金:");
				listItemView.firstPayment_tv.setText("已付");
				}
			else if(status.equals("10")){
				listItemView.payStatus_tv.setText("已首付");
				listItemView.createOrder_iv.setVisibility(View.VISIBLE);
				listItemView.frontmoney_iv.setVisibility(View.VISIBLE);
				listItemView.alredayPay_iv.setVisibility(View.VISIBLE);
				listItemView.constructionCompletion_iv.setVisibility(View.VISIBLE);
				listItemView.finalPayment_iv.setVisibility(View.VISIBLE);
				listItemView.finish_iv.setVisibility(View.VISIBLE);
				
				listItemView.createOrder_iv.setBackgroundResource(R.drawable.createorder);
				listItemView.frontmoney_iv.setBackgroundResource(R.drawable.frontmoney);
				listItemView.alredayPay_iv.setBackgroundResource(R.drawable.alredaypayred);
				listItemView.constructionCompletion_iv.setBackgroundResource(R.drawable.constructioncompletion);
				listItemView.finalPayment_iv.setBackgroundResource(R.drawable.finalpayment);
				listItemView.finish_iv.setBackgroundResource(R.drawable.finish);
				
				listItemView.firstPayment.setVisibility(View.GONE);
				listItemView.firstPaymentImage.setBackgroundResource(R.drawable.ysf);	
				listItemView.firstPaymentImage.setVisibility(View.VISIBLE);
				listItemView.paymentStatus_ll.setVisibility(View.VISIBLE);
				listItemView.paymentStatus_tv.setText("首付款:");
				listItemView.firstPayment_tv.setText("已付");	
			}
			else if(status.equals("15")){
				listItemView.payStatus_tv.setText("待付尾款");
				listItemView.createOrder_iv.setVisibility(View.VISIBLE);
				listItemView.frontmoney_iv.setVisibility(View.VISIBLE);
				listItemView.alredayPay_iv.setVisibility(View.VISIBLE);
				listItemView.constructionCompletion_iv.setVisibility(View.VISIBLE);
				listItemView.finalPayment_iv.setVisibility(View.VISIBLE);
				listItemView.finish_iv.setVisibility(View.VISIBLE);
				
				listItemView.createOrder_iv.setBackgroundResource(R.drawable.createorder);
				listItemView.frontmoney_iv.setBackgroundResource(R.drawable.frontmoney);
				listItemView.alredayPay_iv.setBackgroundResource(R.drawable.alredaypay);
				listItemView.constructionCompletion_iv.setBackgroundResource(R.drawable.constructioncompletionred);
				listItemView.finalPayment_iv.setBackgroundResource(R.drawable.finalpayment);
				listItemView.finish_iv.setBackgroundResource(R.drawable.finish);
				
				listItemView.firstPayment.setVisibility(View.GONE);
				listItemView.firstPaymentImage.setVisibility(View.GONE);	
				listItemView.paymentStatus_ll.setVisibility(View.VISIBLE);
				listItemView.paymentStatus_tv.setText("尾款:");
				listItemView.firstPayment_tv.setText("待收");
				}
			else if(status.equals("20")){
				listItemView.payStatus_tv.setText("待评价");
				listItemView.createOrder_iv.setVisibility(View.VISIBLE);
				listItemView.frontmoney_iv.setVisibility(View.VISIBLE);
				listItemView.alredayPay_iv.setVisibility(View.VISIBLE);
				listItemView.constructionCompletion_iv.setVisibility(View.VISIBLE);
				listItemView.finalPayment_iv.setVisibility(View.VISIBLE);
				listItemView.finish_iv.setVisibility(View.VISIBLE);
				
				listItemView.createOrder_iv.setBackgroundResource(R.drawable.createorder);
				listItemView.frontmoney_iv.setBackgroundResource(R.drawable.frontmoney);
				listItemView.alredayPay_iv.setBackgroundResource(R.drawable.alredaypay);
				listItemView.constructionCompletion_iv.setBackgroundResource(R.drawable.constructioncompletion);
				listItemView.finalPayment_iv.setBackgroundResource(R.drawable.finalpaymentred);
				listItemView.finish_iv.setBackgroundResource(R.drawable.finish);

				listItemView.firstPayment.setVisibility(View.GONE);
				listItemView.firstPaymentImage.setVisibility(View.GONE);	
				listItemView.Chechan.setVisibility(View.GONE);
				listItemView.apprise.setVisibility(View.VISIBLE);	
				}
			else if(status.equals("25")){
				listItemView.payStatus_tv.setText("已完成");
				listItemView.createOrder_iv.setVisibility(View.VISIBLE);
				listItemView.frontmoney_iv.setVisibility(View.VISIBLE);
				listItemView.alredayPay_iv.setVisibility(View.VISIBLE);
				listItemView.constructionCompletion_iv.setVisibility(View.VISIBLE);
				listItemView.finalPayment_iv.setVisibility(View.VISIBLE);
				listItemView.finish_iv.setVisibility(View.VISIBLE);
				
				listItemView.createOrder_iv.setBackgroundResource(R.drawable.createorder);
				listItemView.frontmoney_iv.setBackgroundResource(R.drawable.frontmoney);
				listItemView.alredayPay_iv.setBackgroundResource(R.drawable.alredaypay);
				listItemView.constructionCompletion_iv.setBackgroundResource(R.drawable.constructioncompletion);
				listItemView.finalPayment_iv.setBackgroundResource(R.drawable.finalpayment);
				listItemView.finish_iv.setBackgroundResource(R.drawable.finishred);
				

				listItemView.firstPayment.setVisibility(View.GONE);
				listItemView.firstPaymentImage.setVisibility(View.GONE);	
				listItemView.Chechan.setVisibility(View.GONE);
				}
			else if(status.equals("30")){
				listItemView.payStatus_tv.setText("申请撤单");	
				listItemView.firstPayment.setVisibility(View.GONE);
				listItemView.firstPaymentImage.setBackgroundResource(R.drawable.chedan);		
				listItemView.firstPaymentImage.setVisibility(View.VISIBLE);
				listItemView.Chechan.setVisibility(View.GONE);
				}
			// The order id is stored in the shared field first because chedan and submit take no
			// arguments.
			listItemView.Chechan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					id = mList.get(position).getId();					
					chedan();
				} 
            });	
			
			// As with cancel, the id must be set before downPayMent, whose submit handler reads it
			// when the request is built.
			listItemView.firstPayment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					id = mList.get(position).getId();					
					downPayMent();
				} 
            });	
			
			// Passes the worker id and order id to AppraiseOrderActivity as the "workId" and "id"
			// extras.
			listItemView.apprise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String workId = mList.get(position).getWork_id();
					id = mList.get(position).getId();
					Intent intent = new Intent(WXPayEntryActivity.this, AppraiseOrderActivity.class);  
					intent.putExtra("workId", workId);
					intent.putExtra("id", id);
					startActivity(intent);
					} 
            });	
			return convertView;
		}

		/**
		 * View holder kept in each row's tag, so child views are looked up once per inflated row.
		 */
		public final class ListItemView{
			public TextView  orderNumber_tv;
			public TextView  orderTime_tv;
			public TextView  price_tv;
			public TextView  firstPayment_tv;
			public TextView  userName_tv;
			public TextView  no_tv;

			
			public ImageView  createOrder_iv;
			public ImageView  frontmoney_iv;
			public ImageView  alredayPay_iv;
			public ImageView  constructionCompletion_iv;
			public ImageView  finalPayment_iv;
			public ImageView  finish_iv;
			
			public TextView  payStatus_tv;
			public TextView  paymentStatus_tv;
			public LinearLayout  paymentStatus_ll;
			public LinearLayout callPhone_ll; 
			public Button  firstPayment;
			public Button  firstPaymentImage;
			public Button  finalPayment;
			public Button  Chechan;
			public Button  apprise;	
			
		}
    }
	

	/**
	 * Sends a GET with uid; a JSON array response replaces the list, while a JSON object response
	 * or a parse failure leaves the current list and adapter untouched.
	 */
	public void getMyOrderMessage(){
		String url="http://203.0.113.1/didifree/Home/Order/ajaxOrderInfo";
		Map<String,String> param = new HashMap<String,String>(); 
		param.put("uid", user_id);
		String updateUrl=Tools.getDoGetUrl(url, param);
		StringRequest stringRequest =new StringRequest(StringRequest.Method.GET, updateUrl,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
	            try {
					JSONArray ja = null;
					JSONObject jo = null;
					// nextValue reads only the first value, so the response can be typed as object
					// or array before parsing it in full.
					Object json = new JSONTokener(response).nextValue();
					  if (json instanceof JSONObject) {
	              
	                  } else if (json instanceof JSONArray) {
	                	  ja=new JSONArray(response);	
	      				  mList = new ArrayList<ListItem>();
	      				  for(int i=0;i<ja.length();i++){
	    					  // Each element has its own try, so a malformed order is skipped and
	    					  // the remaining orders still load.
	    					  try {
	    						  jo=ja.getJSONObject(i);
	    						  // Name and mobile come from the nested "sub" object; an element
	    						  // without it throws and is skipped.
	    						  JSONObject sonJo = jo.getJSONObject("sub");
	    						  String order_number = jo.getString("order_number");
	    						  String inputTime = jo.getString("inputtime");
	    						  String id=jo.getString("id");
	    						  String worker_id=jo.getString("worker_id");
	    						  // The value is discarded, but getString throws when the key is
	    						  // missing, so orders whose "sub" lacks member_add_time are
	    						  // skipped.
	    						  sonJo.getString("member_add_time");
	    						  String realname=sonJo.getString("realname");
	    						  String mobile=sonJo.getString("mobile");	    						  
	    						  SimpleDateFormat sdf =   new  SimpleDateFormat( "yyyy-MM-dd HH:mm:ss"  );
	    						  // server time is in seconds
	    						  String time=sdf.format(new Date(Long.valueOf(inputTime+"000")));
	    						  String status = jo.getString("status");
	    						  String quote=jo.getString("quote");
	        					  String firstPay = jo.getString("firstPay");	        					  
	    						  ListItem item = new ListItem();
	    						  item.setId(id);
	    						  item.setWork_id(worker_id);	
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
	    				  }
	    				  					
	    				  // A new adapter is built on each load and set on the list, so rows
	    				  // always read the mList filled just above.
	    				  myOrderAdapter = new MyOrderAdapter();
	    				  myOrderLv.setAdapter(myOrderAdapter);
	    				  myOrderAdapter.notifyDataSetChanged();	    					 
	    				  Utility.setListViewHeightBasedOnChildren(myOrderLv);
	                      return;      
	                  }         
		      	 } catch (JSONException e) { 
	                  e.printStackTrace(); 
	              } 
				
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure keeps the previous list on screen and only shows a toast.
				Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(stringRequest);
	}
	
	
	/**
	 * The guard prevents stacking a second deposit dialog while one is already showing.
	 */
	public void downPayMent(){			
		if(dialog == null || !dialog.isShowing()){
			dialog = new Dialog(WXPayEntryActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
			dialog.setContentView(R.layout.down_payment_item);
			Window dialogKindWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogKindWindow.getAttributes();
			dialogKindWindow.setGravity(Gravity.LEFT|Gravity.TOP);
			// The dialog is pinned from the top-left: on a 1080x1920 display x is 54, y is 576 and
			// the width is 972, leaving a 5% margin on each side.
			lp.x = (int)(display.getWidth()*0.05);
	    	lp.y = (int)(display.getHeight()*0.3);	    	
	    	lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
	    	lp.width = (int)(display.getWidth()*0.9);
			dialogKindWindow.setAttributes(lp);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			// Cancel only closes the dialog; no request is sent.
			Button btCancel = (Button) dialog.findViewById(R.id.cancel_bt);
			btCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button submit = (Button) dialog.findViewById(R.id.submit);
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirm dialog closes first; the progress dialog from this four-argument
					// show cannot be cancelled by the user, so each response path below dismisses
					// it.
					dialog.dismiss();
					myDialog = ProgressDialog.show(WXPayEntryActivity.this, "" ,"正在跳转到微信支付请稍后...", true);

					
					
					// The prepay request carries order_id from the shared id set by the row
					// button.
					String url="http://203.0.113.1/didifree/Home/WechatPay/appNewPay";
					Map<String,String> param = new HashMap<String,String>(); 
					param.put("order_id", id);
					String updateUrl=Tools.getDoGetUrl(url, param);
					JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(updateUrl, null,
							new Response.Listener<JSONObject>(){				
								@Override
								public void onResponse(JSONObject jo) {
						            try {		
											// Each of the five keys is required; if one is missing
											// getString throws, and the catch only dismisses the
											// progress dialog.
											prepayid = jo.getString("prepayid");
											sign = jo.getString("sign");
											noncestr = jo.getString("noncestr");	
											packageName = jo.getString("package");
											timestamp = jo.getString("timestamp");
								            

						            		// minimum WeChat API level that supports payment
						            		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;

						            		// When supported, the request combines the fixed app
						            		// and partner ids with the server's prepay values and
						            		// is sent to WeChat, which later reports back through
						            		// handleIntent and onResp.
						            		if(isPaySupported){
							            		PayReq req = new PayReq();
							            		req.appId			= "YOUR_WX_APP_ID";
							            		req.partnerId		= "YOUR_WX_PARTNER_ID";
							            		req.prepayId		= prepayid;
							            		req.nonceStr		= noncestr;
							            		req.timeStamp		= timestamp;
							            		req.packageValue	= packageName;
							            		req.sign			= sign;
			
							            		api.sendReq(req);
							            		myDialog.dismiss();
						            		}else{
						            		 	// An unsupported WeChat version gets a toast and no
						            		 	// request is sent.
						            		 	Toast.makeText(WXPayEntryActivity.this.getApplicationContext(), "请升级您的微信版本", Toast.LENGTH_SHORT).show();
									            myDialog.dismiss();
						    					}
						      	 } catch (JSONException e) { 
						                  e.printStackTrace(); 
						                  myDialog.dismiss();
						              } 
									
								}
								
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// On network failure the progress dialog is removed before the
									// toast so the screen is usable again.
									myDialog.dismiss();
									Toast.makeText(WXPayEntryActivity.this.getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
								}
							});
					volleyRequestQueue.add(jsonObjectRequest);
				}
			});

		}
	}
	/**
	 * Unlike downPayMent, this builds a new dialog on every call and overwrites the dialog field,
	 * sizing it the same way as the deposit dialog.
	 */
	public void chedan(){
		dialog = new Dialog(WXPayEntryActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.setContentView(R.layout.chedan_item);
		Window dialogKindWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogKindWindow.getAttributes();
		dialogKindWindow.setGravity(Gravity.LEFT|Gravity.TOP);
		lp.x = (int)(display.getWidth()*0.05);
    	lp.y = (int)(display.getHeight()*0.3);	    	
    	lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
    	lp.width = (int)(display.getWidth()*0.9);
		dialogKindWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		
		Button submit = (Button) dialog.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping submit leaves the dialog open; it closes only when the server reports
				// status "1".
				submit();
			}
		});
		// descripe is rebound to this dialog's text box each time, so submit reads the reason
		// typed in the dialog opened last.
		descripe = (EditText) dialog.findViewById(R.id.descripe);
		
		Button btCancel = (Button) dialog.findViewById(R.id.cancel_bt);
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Sends uid, the shared order id and the URL-encoded cancel reason as a GET; a reason of "a b"
	 * is sent as "a+b".
	 */
	public void submit(){
		String url="http://203.0.113.1/didifree/Home/Order/cancelOrder";
		Map<String,String> param = new HashMap<String,String>(); 
		try {
			param.put("uid", user_id);
			param.put("id", id);
			param.put("cancel_info", URLEncoder.encode(descripe.getText().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String updateUrl=Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(updateUrl, null,
				new Response.Listener<JSONObject>(){				
					@Override
					public void onResponse(JSONObject jo) {
			            try {
			            	// Status "1" shows the server's info message, closes the dialog and
			            	// reloads the list; any other status shows the message and keeps the
			            	// dialog open so the user can try again.
			            	String status = jo.getString("status");
			            	String info = jo.getString("info");
			            	if(status.equals("1")){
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
						// A network failure leaves the cancel dialog open.
						Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					}
				});
		volleyRequestQueue.add(jsonObjectRequest);
	}
    /**
     * Nothing extra is released here; the request queue comes from MyApplication and is shared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
