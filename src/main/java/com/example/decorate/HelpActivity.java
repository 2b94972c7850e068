/*
 * Help screen that links to four help-topic screens and lets the user send a categorised message.
 * The category is picked from a fixed list in a dialog and written into chooseTypeTv. On submit,
 * that category and the text from complainContentEt are read back, and if both are non-empty,
 * submitUserView sends them with the stored user id. On status "1" the server's info is shown and
 * AccountMessageActivity opens; otherwise only the info is shown.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class HelpActivity extends Activity implements View.OnClickListener{
	private ImageView returnHomePageIv;
	private ImageView returnPreviousPageIv;
	private RelativeLayout outofaccountRl;
	private RelativeLayout notconnectworkRl;
	private RelativeLayout meetdecorateRl;
	private RelativeLayout meettroubleRl;
	private TextView chooseTypeTv;
	private EditText complainContentEt;
	private Button submit;
	private LinearLayout chooseTypell;
	/**
	 * Kept from onCreate so the category dialog can size itself against the screen.
	 */
	private Display display;
	/**
	 * chooseType and complainContent are captured at submit time and read by submitUserView, so
	 * they hold the values from the latest attempt.
	 */
	private String chooseType;
	private String complainContent;
	private String user_id;
	private SharedPreferences spUserId;
	private RequestQueue volleyRequestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		spUserId = getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
        // Falls back to an empty string when no user id was saved, and that empty value is then
        // sent as uid.
        user_id = spUserId.getString("userId","");
        WindowManager manager = this.getWindowManager();
        display = manager.getDefaultDisplay();
		returnHomePageIv =(ImageView)findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv =(ImageView)findViewById(R.id.returnPreviousPage_iv);
		notconnectworkRl =(RelativeLayout)findViewById(R.id.notconnectwork_rl);
		meetdecorateRl = (RelativeLayout)findViewById(R.id.meetdecorate_rl);
		meettroubleRl = (RelativeLayout)findViewById(R.id.meettrouble_rl);
		outofaccountRl = (RelativeLayout)findViewById(R.id.outofaccount_rl);
		chooseTypeTv = (TextView)findViewById(R.id.chooseType_tv);
		complainContentEt = (EditText)findViewById(R.id.complainContent_et);
		submit = (Button)findViewById(R.id.submit);
		chooseTypell = (LinearLayout)findViewById(R.id.chooseType_ll);
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
		notconnectworkRl.setOnClickListener(this);
		meetdecorateRl.setOnClickListener(this);
		meettroubleRl.setOnClickListener(this);
		outofaccountRl.setOnClickListener(this);
		chooseTypell.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.returnHomePage_iv:
			// Starts UserActivity on top of this screen without finishing it. The back arrow, by
			// contrast, finishes it.
			Intent intentHome = new Intent();
			intentHome.setClass(HelpActivity.this, UserActivity.class);
			startActivity(intentHome);
			break;
		case R.id.returnPreviousPage_iv:
			finish();
			break;
		case R.id.outofaccount_rl:
			Intent intentOa = new Intent();
			intentOa.setClass(HelpActivity.this, OutOfAccountActivity.class);
			startActivity(intentOa);
			break;
		case R.id.meetdecorate_rl:
			Intent intentDc = new Intent();
			intentDc.setClass(HelpActivity.this, MeetDecorateActivity.class);
			startActivity(intentDc);
			break;
		case R.id.meettrouble_rl:
			Intent intentMt = new Intent();
			intentMt.setClass(HelpActivity.this, MeetTroubleActivity.class);
			startActivity(intentMt);
			break;
		case R.id.notconnectwork_rl:
			Intent intentCt = new Intent();
			intentCt.setClass(HelpActivity.this, NotConnectWorkActivity.class);
			startActivity(intentCt);
			break;
		case R.id.chooseType_ll:
			// Declared final so the dialog listener can index it. The chosen label itself becomes
			// the category sent to the server.
			final String kinds[]={"投诉施工方","对我们的建议","咨询我们","其他问题"};
			Dialog kindDialog = new AlertDialog.Builder(
					HelpActivity.this).setTitle("请选择类型").setItems(kinds,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							chooseTypeTv.setText(kinds[which]);
						}
					}).create();
			kindDialog.show();
			// The window attributes are changed after show(), once the dialog's window exists.
			Window dialogKindWindow = kindDialog.getWindow();
			WindowManager.LayoutParams lp = dialogKindWindow.getAttributes();
			// With LEFT|TOP gravity, x and y are offsets from the top-left corner, and x at 5%
			// with width at 90% centres the dialog. For example, on a 1080 px wide screen x is 54
			// and width is 972, leaving 54 px on each side.
			dialogKindWindow.setGravity(Gravity.LEFT | Gravity.TOP);
			lp.x =(int)(display.getWidth()*0.05);
			lp.y = 100;
			// The height is 70% of the screen and the top edge sits 100 px down. For example, a
			// 1920 px tall screen gives a height of 1344 px.
			lp.height = (int)(display.getHeight()*0.7);
			lp.width = (int) (display.getWidth()*0.9);
			dialogKindWindow.setAttributes(lp);
			kindDialog.setCanceledOnTouchOutside(true);
			kindDialog.setCancelable(true);
			break;
		case R.id.submit:
			chooseType = chooseTypeTv.getText().toString();
			complainContent = complainContentEt.getText().toString();
			// When both fields are empty, only the category message appears, because the category
			// is checked first.
			if (TextUtils.isEmpty(chooseType)||TextUtils.isEmpty(complainContent)) {
				if (TextUtils.isEmpty(chooseType)) {
					Toast.makeText(getApplicationContext(), "请选择类别", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(complainContent)) {
					Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				submitUserView();
			}
			break;
		}
	}

	public void submitUserView() {
		String url="http://203.0.113.10/app/Home/Message/Message";
		Map<String, String> param =new HashMap<String, String>();
		// The category and the message are percent-encoded as UTF-8 before going into the query,
		// while the uid is added unencoded. Every Java platform must support UTF-8, so the catch
		// is not expected to run.
		try {
			param.put("uid", user_id);
			param.put("cat_name", URLEncoder.encode(chooseType, "UTF-8"));
			param.put("message", URLEncoder.encode(complainContent, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String updateUrl = Tools.getDoGetUrl(url,param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							String status = jo.getString("status");
							String info = jo.getString("info");
							// Both branches show the server's info text. Only status "1" also
							// opens AccountMessageActivity, and this screen stays on the back
							// stack.
							if (status.equals("1")) {
								Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(HelpActivity.this, AccountMessageActivity.class);
								startActivity(intent);
							} else {
								Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		volleyRequestQueue.add(jsonObjectRequest);
	}
}
