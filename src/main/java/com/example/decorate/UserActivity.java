/*
 * Shows the signed-in user's home screen: an auto-flipping banner of three network images, four
 * order-status icons and a set of menu rows, each of which opens another screen. onCreate reads
 * the stored user id, binds every view and registers this activity as the single click listener.
 * Only then does it call getUserImageMessage, because that request's callback writes into those
 * same view fields. The request is tagged with the activity so that onDestroy can cancel it
 * through the shared queue. onClick routes each tap by view id.
 */
package com.example.decorate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.example.decorate.wxapi.WXPayEntryActivity;
import com.caltarel.volleyTool.BitmapCache;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends Activity implements View.OnClickListener {

	private LinearLayout tenderManagementll;
	private LinearLayout myOrderll;
	private LinearLayout relaeaseTenderll;
	private LinearLayout storeHousell;
	private LinearLayout constructionPartyll;
	private LinearLayout helpll;
	/**
	 * 个人信息
	 */
	private LinearLayout accountMessage;
	/**
	 * 最近活动
	 */
	private LinearLayout lastActivitis;
	/**
	 * Read once in onCreate. user_id becomes the uid query parameter, so a later change to the
	 * stored id is not seen until the activity is created again.
	 */
	private SharedPreferences spUserId;
	private String user_id;
	/**
	 * Application-wide queue. The home request and every image load go through it, and onDestroy
	 * cancels by tag on it.
	 */
	private RequestQueue mQueue;
	// 第一张图片
	private NetworkImageView firstImageIv;
	// 第二张图片
	private NetworkImageView secondImageIv;
	// 第三张图片
	private NetworkImageView thirdImageIv;
	/**
	 * 已中标
	 */
	private NetworkImageView alredayMarketIv;
	/**
	 * Order-status icons. Their URLs are built from the counts in the response's list object, and
	 * each one is also a click target in onClick.
	 */
	private NetworkImageView alredayPayIv;
	private NetworkImageView acceptanceIv;
	private NetworkImageView appraiseIv;
    // 接受服务器返回的图片列表
	private ArrayList<String> mList;
	
	/**
	 * Flipping starts right after the layout is set, before any banner URL has arrived.
	 */
	ViewFlipper flipper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.startFlipping();
		spUserId = getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
		// getString returns the given default when no userId key is stored, and the home request
		// is still sent with that value.
		user_id = spUserId.getString("userId", "");
		mQueue = MyApplication.get().getRequestQueue();
		firstImageIv = (NetworkImageView) findViewById(R.id.firstImage_iv);
		secondImageIv = (NetworkImageView) findViewById(R.id.secondImage_iv);
		thirdImageIv = (NetworkImageView) findViewById(R.id.thirdImage_iv);
		alredayMarketIv = (NetworkImageView) findViewById(R.id.alredayMarket_iv);
		alredayPayIv = (NetworkImageView) findViewById(R.id.alredayPay_iv);
		acceptanceIv = (NetworkImageView) findViewById(R.id.acceptance_iv);
		appraiseIv = (NetworkImageView) findViewById(R.id.appraise_iv);
		tenderManagementll = (LinearLayout) findViewById(R.id.tenderManagement_ll);
		myOrderll = (LinearLayout) findViewById(R.id.myOrder_ll);
		relaeaseTenderll = (LinearLayout) findViewById(R.id.relaeaseTender_ll);
		storeHousell = (LinearLayout) findViewById(R.id.storeHouse_ll);
		constructionPartyll = (LinearLayout) findViewById(R.id.constructionParty_ll);
		helpll = (LinearLayout) findViewById(R.id.help_ll);
		lastActivitis = (LinearLayout) findViewById(R.id.lastActivitis);
		accountMessage = (LinearLayout) findViewById(R.id.accountMessage);

		// One listener handles every tap. All twelve views must exist in the layout, or
		// findViewById returns null and this call throws.
		alredayMarketIv.setOnClickListener(this);
		alredayPayIv.setOnClickListener(this);
		acceptanceIv.setOnClickListener(this);
		appraiseIv.setOnClickListener(this);
		tenderManagementll.setOnClickListener(this);
		myOrderll.setOnClickListener(this);
		relaeaseTenderll.setOnClickListener(this);
		storeHousell.setOnClickListener(this);
		constructionPartyll.setOnClickListener(this);
		helpll.setOnClickListener(this);
		lastActivitis.setOnClickListener(this);
		accountMessage.setOnClickListener(this);

		// Called last because the response callback writes into the view fields assigned above.
		getUserImageMessage();
	}

	/*
	 * 跳转界面
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// Each case creates only its own Intent. None of these variables is shared between cases.
		Intent intentAp, intentAm, intentAt, intentAa, intentCp, intentRt, intentTm, intentMOd, intentLa, intentAMe, intentSh, intentH;

		// Ids not listed here fall to default and do nothing. Several entries share a target: two
		// open AlreadyMarkActivity and five open WXPayEntryActivity. None of those intents carries
		// an extra.
		switch (v.getId()) {
		// 已中标
		case R.id.alredayMarket_iv:
			intentAm = new Intent();
			intentAm.setClass(this, AlreadyMarkActivity.class);
			startActivity(intentAm);
			break;
		// 待付款
		case R.id.alredayPay_iv:
			intentAp = new Intent();
			intentAp.setClass(this, WXPayEntryActivity.class);
			startActivity(intentAp);
			break;
		// 待收货
		case R.id.acceptance_iv:
			intentAt = new Intent();
			intentAt.setClass(this, WXPayEntryActivity.class);
			startActivity(intentAt);
			break;
		// 代评价
		case R.id.appraise_iv:
			intentAa = new Intent();
			intentAa.setClass(this, WXPayEntryActivity.class);
			startActivity(intentAa);
			break;
		// 施工方
		case R.id.constructionParty_ll:
			intentCp = new Intent();
			// Only this entry passes an extra: status, set to the string 1.
			intentCp.putExtra("status", "1");
			intentCp.setClass(this, ConstructionPartyActivity.class);
			startActivity(intentCp);
			break;
		// 业主：发布招标
		case R.id.relaeaseTender_ll:
			intentRt = new Intent();
			intentRt.setClass(this, RelaeaseTenderActivity.class);
			startActivity(intentRt);
			break;

		// 招标管理
		case R.id.tenderManagement_ll:
			intentTm = new Intent();
			intentTm.setClass(this, AlreadyMarkActivity.class);
			startActivity(intentTm);
			break;
		// 我的订单
		case R.id.myOrder_ll:
			intentMOd = new Intent();
			intentMOd.setClass(this, WXPayEntryActivity.class);
			startActivity(intentMOd);
			break;
		// 最近活动
		case R.id.lastActivitis:
			intentLa = new Intent();
			intentLa.setClass(this, LastActivitsActivity.class);
			startActivity(intentLa);
			break;
		// 个人信息
		case R.id.accountMessage:
			intentAMe = new Intent();
			intentAMe.setClass(this, AccountMessageActivity.class);
			startActivity(intentAMe);
			break;
		// 库房管理
		case R.id.storeHouse_ll:
			intentSh = new Intent();
			intentSh.setClass(this, StoreHouseActivity.class);
			startActivity(intentSh);
			break;
		// 帮助
		case R.id.help_ll:
			intentH = new Intent();
			intentH.setClass(this, HelpActivity.class);
			startActivity(intentH);
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
//		 在onDestroy方法中取消这个tag关联的所有的request  
		super.onDestroy();
		// Cancels every request tagged with this activity, so a home response that arrives after
		// destruction is not delivered to this finished screen's views.
		mQueue.cancelAll(this);
	}
	// 获取首页的轮播图和订单状态图标
	public void getUserImageMessage() {

		String url = "http://203.0.113.10/didifree/Home/Home/getIndex";
		Map<String, String> param = new HashMap<String, String>();
		// uid is the only query parameter. Tools.getDoGetUrl builds the GET URL from the base and
		// this map.
		param.put("uid", user_id);
		String updateUrl = Tools.getDoGetUrl(url, param);
		 // With a null body Volley sends a GET. The listener runs on the main thread, so it can
		 // update views directly.
		 JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null,                 
	                new Response.Listener<JSONObject>() {  
	            @Override  
	            public void onResponse(JSONObject jo) { 
	            	// A fresh list is made per response, so a repeated call does not append to the
	            	// previous banner names.
	            	mList = new ArrayList<String>();
	            	try {
						// Every key is read before any view is touched. If imgList, list or one of
						// the four counts is missing, the JSONException skips all setImageUrl
						// calls and the views keep what they showed before.
						JSONArray ja = jo.getJSONArray("imgList");
						//获取大图的地址 
						JSONObject sonListJO = jo.getJSONObject("list");
						String jb_num = sonListJO.getString("jb_num");
						String sf_num = sonListJO.getString("sf_num");
						String ys_num = sonListJO.getString("ys_num");
						String pj_num = sonListJO.getString("pj_num");
						// Icon URL is the indexIcon path, then a prefix, the count and .png. For
						// example, jb_num 2 yields jb2.png, so each count selects a different icon
						// file.
						String completejb = "http://203.0.113.10/didifree/Application/Home/Public/images/indexIcon/jb"+jb_num+".png";
						String completesf = "http://203.0.113.10/didifree/Application/Home/Public/images/indexIcon/sf"+sf_num+".png";
						String completeys = "http://203.0.113.10/didifree/Application/Home/Public/images/indexIcon/ys"+ys_num+".png";
						String completepj = "http://203.0.113.10/didifree/Application/Home/Public/images/indexIcon/pj"+pj_num+".png";
						// Collects act_image names in server order. Only the first three are used
						// below; extra entries are ignored.
						for (int i = 0; i < ja.length(); i++) {
			                     JSONObject sonJo = ja.getJSONObject(i);
			                     String bigImage = sonJo.getString("act_image");
			                     mList.add(bigImage); 
			                     
			             }    
						// 不足三张时补空名，空位显示 failed_image
						while (mList.size() < 3) {
							mList.add("");
						}
						// The padding loop guarantees these three get calls are in range. With one
						// image returned, the second and third are empty names.
						String firstImage = mList.get(0);
						String secondImage = mList.get(1);
						String thirdImage = mList.get(2);
						// Names are relative and joined onto the Uploads path; for example, a.jpg
						// becomes Uploads/a.jpg on the same host.
						String completeImageFirst = "http://203.0.113.10/didifree/Uploads/"+firstImage;
						String completeImageSecond = "http://203.0.113.10/didifree/Uploads/"+secondImage;
						String completeImageThird = "http://203.0.113.10/didifree/Uploads/"+thirdImage;
						// A new ImageLoader is built on each response and shared by all seven
						// views below.
						ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
						// The error drawable is set before each setImageUrl, so it is already in
						// place if that load fails.
						firstImageIv.setErrorImageResId(R.drawable.failed_image);
						firstImageIv.setImageUrl(completeImageFirst, imageLoader);
						secondImageIv.setErrorImageResId(R.drawable.failed_image);
						secondImageIv.setImageUrl(completeImageSecond, imageLoader);
						thirdImageIv.setErrorImageResId(R.drawable.failed_image);
						thirdImageIv.setImageUrl(completeImageThird, imageLoader);
						
						alredayMarketIv.setErrorImageResId(R.drawable.failed_image);
						alredayMarketIv.setImageUrl(completejb, imageLoader);
						alredayPayIv.setErrorImageResId(R.drawable.failed_image);
						alredayPayIv.setImageUrl(completesf, imageLoader);
						acceptanceIv.setErrorImageResId(R.drawable.failed_image);
						acceptanceIv.setImageUrl(completeys, imageLoader);
						appraiseIv.setErrorImageResId(R.drawable.failed_image);
						appraiseIv.setImageUrl(completepj, imageLoader);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }  
	        }, new Response.ErrorListener() {  
	            @Override  
	            public void onErrorResponse(VolleyError error) {  
	                    // Any Volley error, including a timeout or an HTTP error status, only
	                    // shows this toast. The views keep their layout defaults.
	                    Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();  
	            }  
	        });  
	        // 以当前Activity为tag，便于onDestroy时取消
	        jsonObjectRequest.setTag(this);
	        // Queuing starts the request asynchronously, so this method returns before either
	        // callback runs.
	        mQueue.add(jsonObjectRequest);
	}
	

}
