/*
 * Shows the logged-in worker's account screen. On every resume it fetches the name, balances,
 * income and head image from the server with Volley and fills the views, and one click handler
 * routes the screen's rows and icons to other activities. The stored user id read in onCreate is
 * sent as fid by both requests. Withdrawal runs as a chain: the draw-cash button opens a
 * confirmation dialog, its confirm button asks the server whether a bank card is bound, and the
 * answer picks the next screen. Requests are tagged with this activity so onDestroy can cancel any
 * that are still pending.
 */
package com.caltarel.worker.decorate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.example.decorate.MainActivity;
import com.example.decorate.R;
import com.caltarel.util.SharedPreferenceService;
import com.caltarel.volleyTool.BitmapCache;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMessageWorkActivity extends Activity implements View.OnClickListener
{
	/**
	 * Each row is given this activity as its listener in onCreate and is dispatched by view id in
	 * onClick.
	 */
	private RelativeLayout personDataWork_rl, caseUploadWork_rl, myOrderWork_rl, manageWork_rl, manageCustomer_rl,manageCardWork_rl, outloginWork_rl;// 个人资料，案例上传，我的订单，管理作品，管理客户，管理银行卡，退出登录
	private RequestQueue volleyRequestQueue;
	private NetworkImageView headImageIv;// 用户头像
	private Button drawCash;// 提现按钮
	private TextView userNameTv, accountBalanceTv, incomeTv,cashTv;// 用户名~账户余额~累积收益（元）~可用余额（元）

	private SharedPreferences spUserId;
	/**
	 * Read once in onCreate; if no userId is stored it is the empty string, and that value is
	 * still sent as fid.
	 */
	private String user_id;
	private SharedPreferenceService se;
	private ImageView returnHomePageIv, returnPreviousPageIv;// 返回首页~返回上页


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_message_work);

		// This is the shared application queue, so requests are tagged with the activity to let
		// onDestroy cancel only this screen's requests.
		volleyRequestQueue = MyApplication.get().getRequestQueue(); // 请求队列

		spUserId = this.getSharedPreferences("userIdxml", MODE_PRIVATE);// 取得Shared
		user_id = spUserId.getString("userId", "");// 取出用户id（可能是施工方ID）

		se = new SharedPreferenceService(this);

		drawCash = (Button) findViewById(R.id.drawCash);
		drawCash.setOnClickListener(this);

		personDataWork_rl = (RelativeLayout) findViewById(R.id.personDataWork_rl);
		caseUploadWork_rl = (RelativeLayout) findViewById(R.id.caseUploadWork_rl);
		myOrderWork_rl = (RelativeLayout) findViewById(R.id.myOrderWork_rl);
		manageWork_rl = (RelativeLayout) findViewById(R.id.manageWork_rl);
		manageCustomer_rl = (RelativeLayout) findViewById(R.id.manageCustomer_rl);
		manageCardWork_rl = (RelativeLayout) findViewById(R.id.manageCardWork_rl);
		outloginWork_rl = (RelativeLayout) findViewById(R.id.outloginWork_rl);

		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);// 返回首页
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);// 返回上一页

		personDataWork_rl.setOnClickListener(this);
		caseUploadWork_rl.setOnClickListener(this);
		myOrderWork_rl.setOnClickListener(this);
		manageWork_rl.setOnClickListener(this);
		manageCustomer_rl.setOnClickListener(this);
		manageCardWork_rl.setOnClickListener(this);
		outloginWork_rl.setOnClickListener(this);
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
	}

	public void onDestroy()
	{
		super.onDestroy();
		// Cancels every request whose tag is this activity, as set in getUserMessage and
		// isOrNotBindBankCard, so their callbacks do not run against a destroyed screen.
		volleyRequestQueue.cancelAll(this);
	}

	@Override
	protected void onResume()
	{
		// The display views are looked up here and the user data is fetched again on every resume,
		// so coming back from the other screens shows the server's current balances.
		headImageIv = (NetworkImageView) findViewById(R.id.headImage);
		userNameTv = (TextView) findViewById(R.id.userName);
		accountBalanceTv = (TextView) findViewById(R.id.accountBalance);
		incomeTv = (TextView) findViewById(R.id.income);
		cashTv=(TextView)findViewById(R.id.cash);

		getUserMessage();
		
		super.onResume();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.returnHomePage_iv:// 返回首页
			// Starts the home screen without finishing this one, so this screen stays below it in
			// the back stack.
			Intent intentb = new Intent();
			intentb.setClass(this, WorkActivity.class);
			startActivity(intentb);
			break;
		case R.id.returnPreviousPage_iv:// 返回上一页
			finish();
			break;
		case R.id.drawCash://提现
			drawCash();
			break;
		case R.id.personDataWork_rl:// 个人资料
			// This row finishes the activity after starting the profile screen, unlike the case
			// upload, order, work, customer and card rows, which leave it on the stack.
			Intent intent = new Intent();
			intent.setClass(this, PersonalCaseWorkActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.caseUploadWork_rl:// 案例上传
			Intent intentCUw = new Intent();
			intentCUw.setClass(this, CaseUploadWorkActivity.class);
			startActivity(intentCUw);
			break;
		case R.id.myOrderWork_rl:// 我的订单
			Intent intentMOw = new Intent();
			intentMOw.setClass(this, AlreadyPayWorkActivity.class);
			startActivity(intentMOw);
			break;
		case R.id.manageWork_rl:// 管理作品
			Intent intentMv = new Intent();
			intentMv.setClass(this, ManageWorkActivity.class);
			startActivity(intentMv);
			break;
		case R.id.manageCustomer_rl:// 管理客户
			Intent intentMc = new Intent();
			intentMc.setClass(this, CustomerManageWorkActivity.class);
			startActivity(intentMc);
			break;
		case R.id.manageCardWork_rl:// 管理银行卡
			Intent intentMcW = new Intent();
			intentMcW.setClass(this, BankCardManageWorkActivity.class);
			startActivity(intentMcW);
			break;
		case R.id.outloginWork_rl:// 退出登录
			// Both stored ids are cleared through SharedPreferenceService before MainActivity is
			// started.
			se.clearUserId("userId");// 清除用户id
			se.clearConstructionParty("constructionPartyId");// 清除施工方id

			Intent intentOl = new Intent();
			intentOl.setClass(this, MainActivity.class);
			intentOl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 使激活的Activity之上的Activity全部关闭，并把激活的Activity提到栈顶
			startActivity(intentOl);
			// finish() is still needed because CLEAR_TOP only closes activities above an existing
			// MainActivity, and this screen may not be one of them.
			finish();
			break;
		}
	}

	public void getUserMessage()// 利用volley框架，用GET方式获取后台进程的用户信息
	{
		String url = "http://203.0.113.10/didifree/Home/Foreman/getForemanInfo";

		Map<String, String> param = new HashMap<String, String>();
		// user_id goes into the query as fid and Tools.getDoGetUrl combines it with the base URL;
		// passing a null body to JsonObjectRequest makes Volley send a GET.
		param.put("fid", user_id);

		String updateUrl = Tools.getDoGetUrl(url, param);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jo)
			{
				try
				{
					String shengyu = jo.getString("shengyu");// 剩余值
					// Only the exact string "0" hides the withdrawal button; a value such as
					// "0.00" would leave it visible.
					if (shengyu.equals("0"))
					{
						drawCash.setVisibility(View.GONE);
					}
					else
					{
						drawCash.setVisibility(View.VISIBLE);
					}
					// getString and getJSONObject throw JSONException when a key is missing, so a
					// response without cash or info skips all the text updates below and only
					// prints the stack trace.
					String cash = jo.getString("cash");// 可用余额

					JSONObject sonJo = jo.getJSONObject("info");// 目录
					String income = sonJo.getString("income");// 累积收益
					String headImage = sonJo.getString("head_image");// 头像
					String realName = sonJo.getString("realname");// 用户名

					userNameTv.setText(realName);
					accountBalanceTv.setText(shengyu);
					incomeTv.setText(income);
					cashTv.setText(cash);
					

					// An empty head_image sets the bundled photo drawable as the background.
					// Otherwise the file name is appended to the uploads path and loaded through a
					// new ImageLoader backed by BitmapCache, with failed_image shown if loading
					// fails.
					if(headImage.equals(""))
					{
						headImageIv.setBackgroundResource(R.drawable.photo);
					}
					else
					{
						String completeImage ="http://203.0.113.10/didifree/Uploads/"+headImage;
						ImageLoader imageLoader = new ImageLoader(volleyRequestQueue, new BitmapCache());
						headImageIv.setErrorImageResId(R.drawable.failed_image);
						headImageIv.setImageUrl(completeImage, imageLoader);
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
				// A network or server error only shows a toast, and the views keep whatever they
				// showed before.
				Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		jsonObjectRequest.setTag(AccountMessageWorkActivity.this);
		volleyRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * 提现对话框
	 */
	public void drawCash()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器

		// setCancelable(false) blocks both outside touches and the back key, so the user has to
		// press confirm or cancel.
		builder.setCancelable(false);// 设置该对话框不能通过点击对话框外部取消
		builder.setTitle("确定进行提现操作吗?"); // 设置对话框标题
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// The bank-card check runs only after confirmation; cancel just closes the dialog.
				isOrNotBindBankCard();// 检测是否绑定过银行卡
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// 取消按钮
			}

		});

		builder.show();// 显示dialog
	}

	public void isOrNotBindBankCard()// 检测是否绑定过银行卡
	{
		String url = "http://203.0.113.10/didifree/Home/Foreman/getMoney";

		Map<String, String> param = new HashMap<String, String>();
		param.put("fid", user_id);

		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jo)
			{
				try
				{
					String flag = jo.getString("status");// 是否添加过银行卡的标记

					// A status of "1" opens the deposit application, and any other value shows a
					// toast and opens card management. Both branches finish this activity, so it
					// is removed from the back stack.
					if (flag.equals("1"))// 已经添加过银行卡
					{
						Intent intent = new Intent(AccountMessageWorkActivity.this, DepositApplyActivity.class);
						startActivity(intent);
						finish();
					}
					else
					// 未添加过银行卡
					{
						Toast.makeText(getApplicationContext(), "请先绑定银行卡", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(AccountMessageWorkActivity.this, BankCardManageWorkActivity.class);
						startActivity(intent);
						finish();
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
		// Uses the same tag as the info request, so onDestroy cancels this request too.
		jsonObjectRequest.setTag(AccountMessageWorkActivity.this);
		volleyRequestQueue.add(jsonObjectRequest);
	}
}
