/*
 * Shows an edit form for one existing renovation demand, identified by the "id" intent extra,
 * fills it from a server lookup and sends the edited values back. onCreate binds the views, reads
 * the stored user id and calls getUserMessage, whose response writes the loaded values into the
 * fields. The house-type row opens a picker dialog that writes into houstType_tv. Submit copies
 * every field into the string fields, builds the job list with getCheckJobInformation, checks the
 * required items and then calls updateUserMessage. Both requests go through the application's
 * shared Volley queue, and a network failure only shows a toast.
 */
package com.example.decorate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInviteTender extends Activity implements View.OnClickListener {
	private RequestQueue volleyRequestQueue;
	// 装修户型显示弹出框
	private Display display;
	/**
	 * Snapshot of the form taken on each submit and read by updateUserMessage; id is set once in
	 * onCreate from the intent extra.
	 */
	private String id, villageName, userName, floorSpace, houstType, workTime,
			budget, no, needAll, descripe,demand;
	/**
	 * Read from the "userIdxml" preferences; it is the empty string when no "userId" has been
	 * stored, and is sent as "uid".
	 */
	private String user_id;
	private SharedPreferences spUserId;
	// 获取输入框输入的内容
	private EditText villageName_et, userName_et, floorSpace_et, workTime_et,
			budget_et, no_et, descripe_et;
	/**
	 * demand_et is filled only by getUserMessage with the job list loaded from the server, and on
	 * submit that text is sent as the previous list.
	 */
	private TextView houstType_tv, demand_et;
	private Button submit;
	private ImageView returnHomePageIv, returnPreviousPageIv;
	private LinearLayout chooseHouseType_ll;
	/**
	 * Each checked box contributes its visible label to the job list built by
	 * getCheckJobInformation.
	 */
	private CheckBox allInclusiveCb, halfPackCb, foremanCb, painterCb,
			waterElectricianCb, carpentryCb, masonCb, whiteWorkerCb,
			workForceCb, maintenanceWorkCb, desingerCb, otherCb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_invite_tender);
		// The queue comes from the application object, so requests from this screen share it with
		// the rest of the app.
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		// 获取屏幕管理器
		WindowManager windowManager = this.getWindowManager();
		// 获取屏幕对象
		display = windowManager.getDefaultDisplay();

		// 获取修改对象的id
		id = this.getIntent().getStringExtra("id");
		// 获取用户的id值
		spUserId = getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
		user_id = spUserId.getString("userId", "");

		// 获取控件
		villageName_et = (EditText) findViewById(R.id.villageName_et);
		userName_et = (EditText) findViewById(R.id.userName_et);
		floorSpace_et = (EditText) findViewById(R.id.floorSpace_et);
		chooseHouseType_ll = (LinearLayout) findViewById(R.id.chooseHouseType_ll);
		houstType_tv = (TextView) findViewById(R.id.houstType_tv);
		workTime_et = (EditText) findViewById(R.id.workTime_et);
		budget_et = (EditText) findViewById(R.id.budget_et);
		no_et = (EditText) findViewById(R.id.no_et);
		descripe_et = (EditText) findViewById(R.id.descripe);
		demand_et = (TextView) findViewById(R.id.demand_et);
		submit = (Button) findViewById(R.id.submit);
		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);

		allInclusiveCb = (CheckBox) findViewById(R.id.allInclusive_cb);
		halfPackCb = (CheckBox) findViewById(R.id.halfPack_cb);
		foremanCb = (CheckBox) findViewById(R.id.foreman_cb);
		painterCb = (CheckBox) findViewById(R.id.painter_cb);
		waterElectricianCb = (CheckBox) findViewById(R.id.waterElectrician_cb);
		carpentryCb = (CheckBox) findViewById(R.id.carpentry_cb);
		masonCb = (CheckBox) findViewById(R.id.mason_cb);
		whiteWorkerCb = (CheckBox) findViewById(R.id.whiteWorker_cb);
		workForceCb = (CheckBox) findViewById(R.id.workForce_cb);
		maintenanceWorkCb = (CheckBox) findViewById(R.id.maintenanceWork_cb);
		desingerCb = (CheckBox) findViewById(R.id.desinger_cb);
		otherCb = (CheckBox) findViewById(R.id.other_cb);
		
		// 注册监听事件
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
		chooseHouseType_ll.setOnClickListener(this);
		// Every view is bound before the load below is started, because its response writes
		// straight into these fields.
		submit.setOnClickListener(this);
		// 加载数据
		getUserMessage();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Opens UserActivity without finishing this screen, so this screen stays underneath it on
		// the back stack.
		case R.id.returnHomePage_iv:
			intent = new Intent();
			intent.setClass(UpdateInviteTender.this,
					UserActivity.class);
			startActivity(intent);
			break;
		case R.id.returnPreviousPage_iv:
			UpdateInviteTender.this.finish();
			break;

		case R.id.chooseHouseType_ll:
			// Declared final so the anonymous listener can read it; the picked label is copied
			// verbatim into houstType_tv.
			final String[] kinds = { "1室1厅1卫", "2室1厅1卫", "3室1厅1卫", "2室2厅1卫",
					"3室2厅1卫", "4室2厅2卫", };
			Dialog kindDialog = new AlertDialog.Builder(this).setTitle("请选择你的户型")
					.setItems(kinds, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							houstType_tv.setText(kinds[which]);
						}
					}).create();
			kindDialog.show();
			// The window attributes are changed after show(), so the dialog is first created and
			// then moved and resized.
			Window dialogKindWindow = kindDialog.getWindow();
			WindowManager.LayoutParams dialogKindWindowLp = dialogKindWindow
					.getAttributes();
			// 设置弹出框显示在屏幕的左上边
			dialogKindWindow.setGravity(Gravity.LEFT | Gravity.TOP);
			// 设置弹出框的展示位置
			dialogKindWindowLp.x = (int) (display.getWidth() * 0.05);
			dialogKindWindowLp.y = 100;
			// 设置弹出框的长与高
			dialogKindWindowLp.height = (int) (display.getHeight() * 0.7);
			// The width is 90% of the screen and x is 5%, so the dialog is centred horizontally;
			// on a 1080-pixel-wide screen x is 54 and the width is 972, which leaves 54 pixels on
			// each side.
			dialogKindWindowLp.width = (int) (display.getWidth() * 0.9);
			dialogKindWindow.setAttributes(dialogKindWindowLp);
			// 设置点击空白处能使其消失
			kindDialog.setCanceledOnTouchOutside(true);
			// 设置返回键能使其消失
			kindDialog.setCancelable(true);
		break;
		
		/**
		 * 用户点击提交修改
		 */
		case R.id.submit:
			// 将数据转化成文本
			villageName = villageName_et.getText().toString();
			userName = userName_et.getText().toString();
			floorSpace = floorSpace_et.getText().toString();
			houstType = houstType_tv.getText().toString();
			workTime = workTime_et.getText().toString();
			budget = budget_et.getText().toString();
			no = no_et.getText().toString();
			// This is the job list that getUserMessage loaded, not the current check boxes, and it
			// is sent as "old_needAll".
			demand=demand_et.getText().toString();
			// 调用方法解析checkBox选中的内容
			needAll = getCheckJobInformation();
			descripe = descripe_et.getText().toString();

			// 当必填写项都没有为空时
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(houstType)
					&& !TextUtils.isEmpty(budget) && !TextUtils.isEmpty(no)
					&& needAll != "") {
				// Only the name, house type, budget, phone number and job list are required; the
				// community name, area, work time and description may be empty.
				updateUserMessage();
			} else {
				// 当输入的内容为空时提示用户
				if (TextUtils.isEmpty(userName)) {
					// Only the first missing item gets a toast, checked in the same order as the
					// condition above.
					Toast.makeText(getApplicationContext(), "称呼不能为空", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(houstType)) {
					Toast.makeText(getApplicationContext(), "房屋户型不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(budget)) {
					Toast.makeText(getApplicationContext(), "装修预算不能为空", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(no)) {
					Toast.makeText(getApplicationContext(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
				} else if (needAll == "") {
					Toast.makeText(getApplicationContext(), "请选择用工需求", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 实现装修需求的修改 注册网络请求
	 */

	public void updateUserMessage() {
		String url = "http://203.0.113.10/didifree/Home/User/editDemandAct";
		// Holds the query values for the update; the free-text values pass through URLEncoder as
		// UTF-8, while uid, budget, mobile, area, work_time and demand_id are put in as they are.
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("uid", user_id);
			// "CheckAll" carries the job list built from the check boxes and "old_needAll" carries
			// the list loaded earlier, so the server gets both the new and the previous list.
			params.put("CheckAll", URLEncoder.encode(needAll, "UTF-8"));
			params.put("old_needAll",URLEncoder.encode(demand, "UTF-8"));
			params.put("community_name", URLEncoder.encode(villageName, "UTF-8"));
			params.put("userName", URLEncoder.encode(userName, "UTF-8"));
			params.put("budget", budget);
			params.put("mobile", no);
			params.put("msg", URLEncoder.encode(descripe, "UTF-8"));
			params.put("area", floorSpace);
			params.put("house_type", URLEncoder.encode(houstType, "UTF-8"));
			params.put("work_time", workTime);
			// The intent's id ties this update to the same record that getUserMessage loaded.
			params.put("demand_id", id);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The base address and the parameters go to Tools.getDoGetUrl, and its result is the URL
		// that is requested.
		String updateUrl = Tools.getDoGetUrl(url, params);

		// A null request body makes Volley send this as a GET, and its listeners run on the main
		// thread, so they can show toasts and start activities.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							// Both "status" and "info" must be present; if either is missing, a
							// JSONException is thrown and printed, and the user sees nothing.
							String status = jo.getString("status");
							String info = jo.getString("info");

							// On status "1" the server message is shown and AccountMessageActivity
							// is opened; this screen is not finished, so it stays on the back
							// stack.
							if (status.equals("1")) {
								Toast.makeText(getApplicationContext(), info,
										Toast.LENGTH_SHORT).show();
								//当修改成功之后实现跳转到账户信息页面
								Intent intent=new Intent(UpdateInviteTender.this,AccountMessageActivity.class);
								startActivity(intent);								
							} else {
								// Any other status shows only the server's message, and the form
								// stays as the user left it.
								Toast.makeText(getApplicationContext(), info,
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Runs on any Volley error, such as a timeout or a non-success HTTP
						// response.
						Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT)
								.show();
					}

				});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * 根据id获取需求信息 将值显示到输入框中 注册网络请求
	 */
	public void getUserMessage() {
		String url = "http://203.0.113.10/didifree/Home/User/ajaxEditDemand";
		Map<String, String> params = new HashMap<String, String>();
		// The demand id is the only parameter needed for the lookup.
		params.put("id", id);
		String updateUrl = Tools.getDoGetUrl(url, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							// Every value is read from the "list" object before any view is set,
							// so one missing key throws first and leaves the whole form unchanged.
							JSONObject sonJo = jo.getJSONObject("list");
							String community_name = sonJo.getString("community_name");
							String userName = sonJo.getString("userName");
							String area = sonJo.getString("area");											
							String house_type = sonJo.getString("house_type");
							String work_time = sonJo.getString("work_time");
							String budget = sonJo.getString("budget");
							String mobile = sonJo.getString("mobile");
							String needAll = sonJo.getString("needAll");
							String msg = sonJo.getString("msg");													

							//将解析的json文件显示到显示框中							
							villageName_et.setText(community_name);
							userName_et.setText(userName);
							floorSpace_et.setText(area);
							houstType_tv.setText(house_type);
							workTime_et.setText(work_time);
							budget_et.setText(budget);
							no_et.setText(mobile);
							userName_et.setText(userName);
							// The loaded job list is shown as text only; no check box is set from
							// it, so the boxes start unticked and must be chosen again before a
							// submit.
							demand_et.setText(needAll);
							descripe_et.setText(msg);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT)
								.show();
					}

				});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * 拼接checkBox选中的名称，以逗号分隔
	 */
	public String getCheckJobInformation() {
		// Each checked box adds its label and a comma, always in the fixed order of the checks
		// below; for example, ticking two boxes labelled A and B gives "A,B," and then "A,B".
		String total = "";
		if (allInclusiveCb.isChecked()) {
			// 如果有checkbox被选上，就获取其文字，加逗号
			String allInclusiveCbName = allInclusiveCb.getText().toString();
			total = total + allInclusiveCbName + ",";
		}
		if (halfPackCb.isChecked()) {
			String halfPackCbName = halfPackCb.getText().toString();
			total = total + halfPackCbName + ",";
		}
		if (foremanCb.isChecked()) {
			String foremanCbName = foremanCb.getText().toString();
			total = total + foremanCbName + ",";
		}
		if (painterCb.isChecked()) {
			String painterCbName = painterCb.getText().toString();
			total = total + painterCbName + ",";
		}
		if (waterElectricianCb.isChecked()) {
			String waterElectricianCbName = waterElectricianCb.getText()
					.toString();
			total = total + waterElectricianCbName + ",";
		}
		if (carpentryCb.isChecked()) {
			String carpentryCbName = carpentryCb.getText().toString();
			total = total + carpentryCbName + ",";
		}
		if (masonCb.isChecked()) {
			String masonCbName = masonCb.getText().toString();
			total = total + masonCbName + ",";
		}
		if (whiteWorkerCb.isChecked()) {
			String whiteWorkerCbName = whiteWorkerCb.getText().toString();
			total = total + whiteWorkerCbName + ",";
		}
		if (workForceCb.isChecked()) {
			String workForceCbName = workForceCb.getText().toString();
			total = total + workForceCbName + ",";
		}
		if (maintenanceWorkCb.isChecked()) {
			String maintenanceWorkCbName = maintenanceWorkCb.getText()
					.toString();
			total = total + maintenanceWorkCbName + ",";
		}
		if (desingerCb.isChecked()) {
			String desingerCbName = desingerCb.getText().toString();
			total = total + desingerCbName + ",";
		}
		if (otherCb.isChecked()) {
			String otherCbName = otherCb.getText().toString();
			total = total + otherCbName + ",";
		}
		String lastTotal = "";
		// The trailing comma is dropped; when no box is checked, the method returns the empty
		// string and the submit check shows the job-list toast.
		if (total != "") {
			// 将最后一个逗号去除掉
			lastTotal = total.substring(0, total.length() - 1);
		}
		return lastTotal;
	}

}
