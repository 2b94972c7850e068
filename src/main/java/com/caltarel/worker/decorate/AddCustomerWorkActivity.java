/*
 * Collects a new customer's name, phone, estate, total price, work duration and optional
 * description, checks them on save, and sends them to the server as a GET request. The save
 * listener copies the field texts into instance fields, and addCustomerMessage then reads those
 * fields, so they must be set before it runs. The server's status decides whether the customer
 * management screen opens, and its msg is shown as a toast either way.
 */
package com.caltarel.worker.decorate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.decorate.R;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomerWorkActivity extends Activity
{
	private EditText userName_et, no_et, villageName_et, totalPrice_et, workDate_et, descripe_et;// 编辑框
	/**
	 * Set by the save listener on each click and read afterwards by addCustomerMessage.
	 */
	private String userName, phoneNo, villageName, totalPrice, wokeDate, descripe;// 客户姓名、电话、小区名、总价、工期、描述

	private ImageView returnHomePageIv, returnPreviousPageIv;// 返回首页、返回上一级
	private Button save_bt;// 保存按钮

	private SharedPreferences spUserId;// 取出UserId
	private String user_id;
	private RequestQueue volleyRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_customer);

		volleyRequestQueue = MyApplication.get().getRequestQueue(); // 请求队列

		spUserId = this.getSharedPreferences("userIdxml", MODE_PRIVATE);// 取得Shared
		// The empty string when no userId is stored; this value is sent as fid.
		user_id = spUserId.getString("userId", "");// 取出用户id

		userName_et = (EditText) findViewById(R.id.userName_et);
		no_et = (EditText) findViewById(R.id.no_et);
		villageName_et = (EditText) findViewById(R.id.villageName_et);
		totalPrice_et = (EditText) findViewById(R.id.totalPrice_et);
		workDate_et = (EditText) findViewById(R.id.workDate_et);
		descripe_et = (EditText) findViewById(R.id.descripe);

		save_bt = (Button) findViewById(R.id.save_bt);// 保存按钮

		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);// 返回首页
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);// 返回上一级

		returnHomePageIv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent intent = new Intent();
				intent.setClass(AddCustomerWorkActivity.this, WorkActivity.class);
				startActivity(intent);
			}
		});

		returnPreviousPageIv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});

		save_bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				userName = userName_et.getText().toString();
				phoneNo = no_et.getText().toString();
				villageName = villageName_et.getText().toString();
				totalPrice = totalPrice_et.getText().toString();
				wokeDate = workDate_et.getText().toString();
				descripe = descripe_et.getText().toString();
				// The description is the only field allowed to be empty. When several required
				// fields are empty, only the first one in the order name, phone, estate, price,
				// duration gets a toast.
				if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(villageName) || TextUtils.isEmpty(totalPrice) || TextUtils.isEmpty(wokeDate))
				{
					if (TextUtils.isEmpty(userName))
					{
						Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
					}
					else if (TextUtils.isEmpty(phoneNo))
					{
						Toast.makeText(getApplicationContext(), "电话不能为空", Toast.LENGTH_SHORT).show();
					}
					else if (TextUtils.isEmpty(villageName))
					{
						Toast.makeText(getApplicationContext(), "小区不能为空", Toast.LENGTH_SHORT).show();
					}
					else if (TextUtils.isEmpty(totalPrice))
					{
						Toast.makeText(getApplicationContext(), "总价不能为空", Toast.LENGTH_SHORT).show();
					}
					else if (TextUtils.isEmpty(wokeDate))
					{
						Toast.makeText(getApplicationContext(), "工期不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				else if (!checkString(phoneNo))// 手机号码正确性验证
				{
					Toast.makeText(getApplicationContext(), "手机号的格式错误", Toast.LENGTH_SHORT).show();
				}
				else
				// 内容不为空
				{
					addCustomerMessage();
				}
			}
		});
	}

	public void addCustomerMessage()
	{
		String url = "http://203.0.113.10/didifree/Home/Foreman/addNewCustomerAct";

		Map<String, String> param = new HashMap<String, String>();
		try
		{
			param.put("fid", user_id);
			// Name, address and message are URL-encoded as UTF-8, so a space becomes "+" and each
			// Chinese character becomes three %XX bytes. Mobile, price and duration are put in
			// exactly as typed.
			param.put("user_name", URLEncoder.encode(userName,"UTF-8"));
			param.put("mobile", phoneNo);
			param.put("address", URLEncoder.encode(villageName,"UTF-8"));
			param.put("total_fee", totalPrice);
			param.put("protect_time", wokeDate);
			param.put("msg", URLEncoder.encode(descripe,"UTF-8"));
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}

		// Because the body is null, Volley sends this JsonObjectRequest as a GET to the URL built
		// by Tools.getDoGetUrl.
		String updateUrl = Tools.getDoGetUrl(url, param);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jo)
			{
				try
				{
					String status = jo.getString("status");// 状态
					String msg = jo.getString("msg");// 信息

					// Only status "1" opens the customer management screen, and it does so without
					// finishing this one. Any other status just shows the server's msg and keeps
					// the form filled in.
					if (status.equals("1"))
					{
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(AddCustomerWorkActivity.this, CustomerManageWorkActivity.class);
						startActivity(intent);
					}
					else
					{
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	private boolean checkString(String s)// 手机号码正确性验证
	{
		// Accepts exactly 11 digits, starting with 1 and then a digit from 3 to 9. For example,
		// "13812345678" matches, "12812345678" fails on the second digit, and a 10-digit number
		// fails on length.
		final String regex = "^1[3-9][0-9]\\d{8}$"; // 手机号码规则

		return s.matches(regex);
	}
}
