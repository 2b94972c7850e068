/*
 * Shows one order's details, identified by the "id" extra of the launching intent. onCreate binds
 * the text views and then calls getOrderDetails, which sends a GET request through the shared
 * Volley queue. The response carries an "orderInfo" object and a "demandInfo" object whose fields
 * fill the views, and the numeric status code is mapped to a label.
 */
package com.caltarel.worker.decorate;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.decorate.R;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailWorkActivity extends Activity {
	private TextView orderNumber_tv;
	private TextView orderPrice_tv;
	private TextView orderTime_tv;
	private TextView orderStatus_tv;
	private TextView villageName_tv;
	private TextView userName_tv;
	private TextView no_tv;
	private TextView bundel_tv;
	private TextView need_tv;
	private TextView describe_tv;
	private RequestQueue volleyRequestQueue;
	/**
	 * Read from the intent extra and sent unchanged as the "id" parameter, including when the
	 * extra is absent and the value is null.
	 */
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_work);
		volleyRequestQueue=MyApplication.get().getRequestQueue();
		orderNumber_tv=(TextView)findViewById(R.id.orderNumber_tv);
		orderPrice_tv=(TextView)findViewById(R.id.orderPrice_tv);
		orderTime_tv=(TextView)findViewById(R.id.orderTime_tv);
		orderStatus_tv=(TextView)findViewById(R.id.orderStatus_tv);
		villageName_tv=(TextView)findViewById(R.id.villageName_tv);
		userName_tv=(TextView)findViewById(R.id.userName_tv);
		no_tv=(TextView)findViewById(R.id.no_tv);
		bundel_tv=(TextView)findViewById(R.id.bundel_tv);
		need_tv=(TextView)findViewById(R.id.need_tv);
		describe_tv=(TextView)findViewById(R.id.describe_tv);
		// This must be assigned before getOrderDetails runs, because the request parameters are
		// built from it.
		id=getIntent().getStringExtra("id");
		getOrderDetails();
	}
	public void getOrderDetails(){
		String url = "http://203.0.113.10/demoapp/Home/Order/ajaxGetDetail";
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", id);
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jo) {
				try {
					// Every field is read before any view is set. A missing key throws
					// JSONException before the first setText, so the screen keeps its layout text
					// rather than showing half an order.
					JSONObject sonJoOne=jo.getJSONObject("orderInfo");
						String order_number=sonJoOne.getString("order_number");
						String quote=sonJoOne.getString("quote");
						String inputtime=sonJoOne.getString("inputtime");
						String status=sonJoOne.getString("status");
						// The pattern prints year-month-day with 24-hour time in the device's
						// default time zone.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
						// inputtime is in seconds; appending "000" turns it into milliseconds
						String time = format.format(new Date(Long.valueOf(inputtime+"000")));
					JSONObject sonJoTwo=jo.getJSONObject("demandInfo");
						String community_name=sonJoTwo.getString("community_name");
						String userName=sonJoTwo.getString("userName");
						String mobile=sonJoTwo.getString("mobile");
						String budget=sonJoTwo.getString("budget");
						String needAll=sonJoTwo.getString("needAll");
						String msg=sonJoTwo.getString("msg");
					orderNumber_tv.setText(order_number);
					orderPrice_tv.setText(quote);
					orderTime_tv.setText(time);
					villageName_tv.setText(community_name);
					userName_tv.setText(userName);
					no_tv.setText(mobile);
					bundel_tv.setText(budget);
					need_tv.setText(needAll);
					describe_tv.setText(msg);
					// Seven codes, 1 and then 5 through 30 in steps of five, each map to a fixed
					// label. Any other code leaves orderStatus_tv with its layout text.
					if(status.equals("1")){
						orderStatus_tv.setText("已中标");
					}else if(status.equals("5")){
						orderStatus_tv.setText("已付定金");
					}else if(status.equals("10")){
						orderStatus_tv.setText("已收首付");
					}else if(status.equals("15")){
						orderStatus_tv.setText("验收中");
					}else if(status.equals("20")){
						orderStatus_tv.setText("款项已结清");
					}else if(status.equals("25")){
						orderStatus_tv.setText("订单完成");
					}else if(status.equals("30")){
						orderStatus_tv.setText("订单取消");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only a toast appears, and every view keeps its layout text.
				Toast.makeText(getApplicationContext(), "请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonObjectRequest);
	}
	
}
