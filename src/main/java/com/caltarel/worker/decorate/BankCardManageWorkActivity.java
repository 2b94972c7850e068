/*
 * Shows a worker's single bank card record kept on a remote server, and lets the worker add one
 * when none exists or delete the current one. onCreate reads the user id from shared preferences,
 * wires the buttons and a bank-name spinner, then fetches the current card. The fetch response
 * decides the layout: an editable form with save shown, or a filled read-only form with reset
 * shown. Save checks three fields and sends an add request; reset asks for confirmation and sends
 * a delete request using the record id kept from the fetch. Both success paths fetch again, and
 * every request is a GET built by Tools.getDoGetUrl and queued on the shared Volley queue.
 */
package com.caltarel.worker.decorate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class BankCardManageWorkActivity extends Activity implements View.OnClickListener{
	
	private ImageView returnHomePageIv;
	private ImageView returnPreviousPageIv;
	private Button save;
	private EditText userName_et;//姓名
	private EditText cardNumber_et;//身份证
	private EditText bankCardNumber_et;//银行卡
	private EditText openAccountBank_et;//开户行
	private Button reset;
	/**
	 * Read once in onCreate, defaulting to an empty string when nothing was stored, and sent as
	 * "fid" in all three requests.
	 */
	private String user_id;
	private Spinner spinner;
	private LinearLayout spinnerBankName;//spinner布局
	private LinearLayout editBankName;//编辑框显示布局
	private ArrayAdapter<String> adapter;
	/**
	 * Assigned only by the spinner's selection listener and read by addBankCardMessage as the
	 * "bank_name" parameter.
	 */
	private String bankName;
	private SharedPreferences spUserId;
	/**
	 * Server record id, assigned only when the fetch reports an existing card; submit sends it so
	 * the server knows which record to delete.
	 */
	private String id;
	/**
	 * These three values are copied from the inputs when save is clicked, and addBankCardMessage
	 * reads them from here.
	 */
	private String userName;
	private String cardNumber;
	private String bankCardNumber;
	private RequestQueue volleyRequestQueue;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_card_manage_work);
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		
		//获取sharedPref对象
 		spUserId = getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
 		
 		//它有getXxx方法能取出Xxx类型的值，与putXxx方法对应
 		user_id = spUserId.getString("userId", "");
 		
 		//控件初始化
 		userName_et = (EditText) findViewById(R.id.userName_et);
 		cardNumber_et = (EditText) findViewById(R.id.cardNumber_et);
 		bankCardNumber_et = (EditText) findViewById(R.id.bankCardNumber_et);
 		openAccountBank_et = (EditText) findViewById(R.id.openAccountBank_et);
 		spinnerBankName = (LinearLayout) findViewById(R.id.spinnerBankName);
 		editBankName = (LinearLayout) findViewById(R.id.editBankName);
		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		save = (Button) findViewById(R.id.save);
		reset = (Button) findViewById(R.id.reset);
		
		//点击某按钮，调用相应的监听器
		returnHomePageIv.setOnClickListener(this);//返回首页
		returnPreviousPageIv.setOnClickListener(this);//返回上一页
		save.setOnClickListener(this);
		reset.setOnClickListener(this);
		
		// The order of this array defines the spinner positions, and the selection listener
		// indexes the same array, so position 2 yields the third entry.
		final String[] bank = {"工商银行","建设银行","农业银行","交通银行","招商银行","大连银行"};
		
		spinner = (Spinner) findViewById(R.id.spinner);  
		 
		// 将可选内容与ArrayAdapter连接起来  
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bank);  
		 
		// 设置样式  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		// 将adapter 添加到spinner中  
		spinner.setAdapter(adapter);  
		 
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,  
			        int arg2, long arg3) {
										// arg2 is the adapter position, and the adapter wraps this
										// same array, so the index is always in range.
										bankName = bank[arg2];										
									}
										
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {										
									}
		}); 
		//Spinner显示
		spinner.setVisibility(View.VISIBLE);
		
		//调用获取银行卡信息接口
		getBankCardMessage();
	}
	
	@Override
	public void onClick(View v) {
		// All four click listeners point to this activity, so the view id decides which action
		// runs.
		switch (v.getId()) {
		//点击返回首页,返回首页
		case R.id.returnHomePage_iv:
			// WorkActivity is started without finishing this screen, so this screen stays on the
			// back stack.
			Intent intent = new Intent();
			intent.setClass(BankCardManageWorkActivity.this, WorkActivity.class);
			startActivity(intent);
			break;
		//点击返回上一页，返回上一页
		case R.id.returnPreviousPage_iv:
			finish();
			break;
		//保存按钮，添加银行卡信息
		case R.id.save:
			userName = userName_et.getText().toString();
			cardNumber = cardNumber_et.getText().toString();
			bankCardNumber = bankCardNumber_et.getText().toString();
			
			//判断输入框中内容是否为空
			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(bankCardNumber)) {
				// Only the first empty field is reported, checked in the order name, ID number,
				// card number; if both the name and the card number are empty, only the name
				// prompt appears.
				if (TextUtils.isEmpty(userName)) {
					Toast.makeText(getApplicationContext(), "请输入姓名!", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(cardNumber)) {
					Toast.makeText(getApplicationContext(), "请输入身份证号!", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(bankCardNumber)) {
					Toast.makeText(getApplicationContext(), "输入银行卡号!", Toast.LENGTH_SHORT).show();
				}
				
			}else {
				//调用添加银行卡信息接口
				addBankCardMessage();
			}
			break;
		//重置按钮，重新填写
		case R.id.reset:
			//弹出确认重置对话框
			reset();
			break;
		}
	}

	/**
	 * 获取银行卡信息接口
	 */
	public void getBankCardMessage(){
		String url = "http://203.0.113.10/didifree/Home/Foreman/ajaxGetBankInfo";
    	Map<String, String> param = new HashMap<String, String>();
    	param.put("fid", user_id);
    	String updateUrl = Tools.getDoGetUrl(url, param);
    	
    	// A null request body makes this a Volley GET, and all parameters travel in the query
    	// string built above.
    	JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null,
        		new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {
						try {
							//银行卡状态
							String status = jo.getString("status");
							// "0" means no card is on file, so the spinner layout and save are
							// shown. Any other value is treated as an existing card. A missing key
							// throws JSONException, which is only printed, so any visibility
							// changes made before the failing read stay applied.
							if (status.equals("0")) {
								
								//状态返回0，spinnerBankName布局显示
								spinnerBankName.setVisibility(View.VISIBLE);
								
								//保存按钮显示
								save.setVisibility(View.VISIBLE);
								
								//重置按钮隐藏
								reset.setVisibility(View.GONE);
								
							} else {
								
								//已有银行卡，重置按钮显示
								reset.setVisibility(View.VISIBLE);
								
								//已有银行卡，editBankName布局显示
								editBankName.setVisibility(View.VISIBLE);
								spinnerBankName.setVisibility(View.GONE);
								save.setVisibility(View.GONE);
								
								//从后台获取真实姓名、身份证、银行卡号、开户行、记录ID
								String realName = jo.getString("realName");
								String card_num = jo.getString("card_num");
								String bank_name = jo.getString("bank_name");
								String bank_num = jo.getString("bank_num");
								// Kept for submit; reset is made visible only in this branch,
								// which also sets the id.
								id = jo.getString("id");
								
								//设置为不可点击状态
								userName_et.setEnabled(false);
								cardNumber_et.setEnabled(false);
								bankCardNumber_et.setEnabled(false);
								openAccountBank_et.setEnabled(false);
								
								//把从后台获取到的值显示在输入框当中
								userName_et.setText(realName);
								cardNumber_et.setText(card_num);
								bankCardNumber_et.setText(bank_num);
								openAccountBank_et.setText(bank_name);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
        },
                new Response.ErrorListener() {
                	
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	 // Every Volley failure, including timeouts, server errors and unparsable
                    	 // JSON, shows this same network message.
                    	 Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        volleyRequestQueue.add(jsonObjectRequest);
	}
	 /**
     * "重置"按钮事件监听
     */

	public void reset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BankCardManageWorkActivity.this);
		builder.setCancelable(false);//屏蔽返回键
        builder.setTitle("确定删除重置银行卡吗?"); 
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
 			@Override
 			public void onClick(DialogInterface dialog, int whichButton) {
 				//调用删除银行卡信息接口
				submit();
 			}								
 		});  
 		// The empty handler only lets the dialog close; nothing is sent.
 		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
 			@Override
 			public void onClick(DialogInterface dialog, int whichButton) {
 				
 			}							
 		});  								
 		builder.show(); 
	}
	
	/**
	 * 删除银行卡信息接口
	 */
	public void submit(){
		String url = "http://203.0.113.10/didifree/Home/Foreman/delBank";
    	Map<String, String> param = new HashMap<String, String>();
    	// Both the record id and the user id are sent, so the request names the record and its
    	// owner.
    	param.put("id", id);
    	param.put("fid", user_id);
    	String updateUrl = Tools.getDoGetUrl(url, param);
    	
    	JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null,
        		new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {
						try {
							//返回数据状态值status
							String status = jo.getString("status");
							String info = jo.getString("info");
							
							// "1" means the delete succeeded; in both cases the server's "info"
							// text is shown to the user.
							if (status.equals("1")) {
								
								//editBankName布局隐藏
								editBankName.setVisibility(View.GONE);
								
								// Only these three inputs are re-enabled and cleared;
								// openAccountBank_et is left alone, and its editBankName layout is
								// hidden. The refetch below should then return "0", which brings
								// back the spinner and save.
								userName_et.setEnabled(true);
								cardNumber_et.setEnabled(true);
								bankCardNumber_et.setEnabled(true);
								
								userName_et.setText("");
								cardNumber_et.setText("");
								bankCardNumber_et.setText("");
								
								Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
								//调用获取银行卡信息接口
								getBankCardMessage();
							} else {
								
								Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
        },
                new Response.ErrorListener() {
                	
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	 Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        volleyRequestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * 添加银行卡信息接口
	 */
	public void addBankCardMessage(){
		String url = "http://203.0.113.10/didifree/Home/Foreman/addbank";
    	Map<String, String> param = new HashMap<String, String>();
		// The user-typed values are URL-encoded before the query is built, so a space becomes "+"
		// and Chinese characters become %XX UTF-8 sequences; fid is added as it is.
		try {
			param.put("fid", user_id);
			param.put("realname", URLEncoder.encode(userName,"UTF-8"));
			param.put("card_num", URLEncoder.encode(cardNumber,"UTF-8"));
			param.put("bank_name", URLEncoder.encode(bankName, "UTF-8"));
			param.put("bank_num", URLEncoder.encode(bankCardNumber, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run; if it did, param would keep only the entries added before the failure.
			e1.printStackTrace();
		}
    	String updateUrl = Tools.getDoGetUrl(url, param);
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null,
        		new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {
						try {
							String status = jo.getString("status");
							String info = jo.getString("info");
							// On success the screen opens AccountMessageWorkActivity and also
							// refetches. This screen stays on the back stack, so returning to it
							// shows the new card read-only.
							if (status.equals("1")) {
								
								//提示成功
								Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
								//跳转到AccountMessageWorkActivity页面
								Intent intent = new Intent(BankCardManageWorkActivity.this,AccountMessageWorkActivity.class);
								startActivity(intent);
								//调用获取银行卡信息接口
								getBankCardMessage();
							} else {
								
								//提示失败
								Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
        },
                new Response.ErrorListener() {
                	
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	 // As with the fetch and the delete, any request failure falls back to the
                    	 // generic network message.
                    	 Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        volleyRequestQueue.add(jsonObjectRequest);
	}
}
