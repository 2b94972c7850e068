/*
 * Shows a home screen for the user whose id is read from shared preferences, fills it from two GET
 * requests and routes taps to other screens. onCreate binds the views, starts the flipper,
 * registers this activity as click listener for ten views, then sends getWorkImageMessage and
 * getUserMessage on the shared Volley queue. Their callbacks write into the view fields, so the
 * views must be bound before the requests go out. Both requests are tagged with the activity,
 * which lets onDestroy cancel any still pending.
 */
package com.caltarel.worker.decorate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.example.decorate.LastActivitsActivity;
import com.example.decorate.R;
import com.example.decorate.StoreHouseActivity;
import com.caltarel.volleyTool.BitmapLruCache;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkActivity extends Activity implements View.OnClickListener{
	/**
	 * Shared application queue; both requests and the ImageLoader use it, and onDestroy cancels
	 * this activity's tagged requests on it.
	 */
	private RequestQueue mQueue;
	/**
	 * Sent as fid in both requests; it is the empty default when no userId entry has been saved
	 * under userIdxml.
	 */
	private String user_id;
	private SharedPreferences spUserId;
	private TextView workUserName;

	/**
	 * Rebuilt on each slideshow response from imgList, then padded to at least three entries.
	 */
	private ArrayList<String> mList;
	/**
	 * The three slides, fed from entries 0, 1 and 2 of mList.
	 */
	private NetworkImageView firstImageIv,secondImageIv,thirdImageIv;
	ViewFlipper flipper;
	private LinearLayout storeHouseWorkll,lastActivitisWork,checkMessagell,
	       myOrderll,tenderHallLl,accountMessageWorkll;
	/**
	 * Four count icons whose image file is chosen by a count from the server; each also opens
	 * another screen when tapped.
	 */
	private NetworkImageView needIv,alreadyBidIv,alreadyPayIv,checkAppectIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work);
		mQueue = MyApplication.get().getRequestQueue();
		spUserId = getSharedPreferences("userIdxml", MODE_PRIVATE);
		// Read before any request is built, since both requests put this value in their
		// parameters.
		user_id = spUserId.getString("userId", "");
		firstImageIv = (NetworkImageView)findViewById(R.id.firstImage_iv);
		secondImageIv = (NetworkImageView)findViewById(R.id.secondImage_iv);
		thirdImageIv = (NetworkImageView)findViewById(R.id.thirdImage_iv);
		workUserName = (TextView)findViewById(R.id.workUserName);
		flipper = (ViewFlipper)findViewById(R.id.flipper);
		flipper.startFlipping();
		//我的点击事件
		storeHouseWorkll = (LinearLayout)findViewById(R.id.storeHouseWork_ll);
		lastActivitisWork = (LinearLayout)findViewById(R.id.lastActivitisWork);
		checkMessagell = (LinearLayout)findViewById(R.id.checkMessage_ll);
		myOrderll = (LinearLayout)findViewById(R.id.myOrder_ll);
		tenderHallLl = (LinearLayout)findViewById(R.id.tenderHall_ll);
		accountMessageWorkll = (LinearLayout)findViewById(R.id.accountMessageWork_ll);
		//四个图片点击事件
		needIv = (NetworkImageView)findViewById(R.id.need_iv);
		alreadyBidIv = (NetworkImageView)findViewById(R.id.alreadyBid_iv);
		alreadyPayIv = (NetworkImageView)findViewById(R.id.alreadyPay_iv);
		checkAppectIv = (NetworkImageView)findViewById(R.id.checkAppect_iv);
		//绑定点击监听事件
		storeHouseWorkll.setOnClickListener(this);
		lastActivitisWork.setOnClickListener(this);
		checkMessagell.setOnClickListener(this);
		myOrderll.setOnClickListener(this);
		tenderHallLl.setOnClickListener(this);
		accountMessageWorkll.setOnClickListener(this);
		//四个图片绑定监听事件
		needIv.setOnClickListener(this);
		alreadyBidIv.setOnClickListener(this);
		alreadyPayIv.setOnClickListener(this);
		checkAppectIv.setOnClickListener(this);
		// Sent only after every view the callbacks write to is bound; the two requests may finish
		// in either order.
		getWorkImageMessage();
		getUserMessage();
	}
	//获取用户信息
			public void getUserMessage(){
				String url = "http://203.0.113.10/didifree/Home/Foreman/getForemanInfo";
				Map<String, String> param = new HashMap<String, String>();
				param.put("fid",user_id);
				String updateUrl = Tools.getDoGetUrl(url,param);
				// A null body makes this a GET request; Volley calls both listeners on the main
				// thread, so setting view text here is allowed.
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							JSONObject sonJO = jo.getJSONObject("info");
							String realName=sonJO.getString("realname");
							workUserName.setText(realName);

						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接",Toast.LENGTH_SHORT).show();	
					}
				});			
				// The tag lets onDestroy drop this request if the activity goes away before the
				// reply.
				jsonObjectRequest.setTag(WorkActivity.this);
				mQueue.add(jsonObjectRequest);
			}
	
	//获取幻灯片图片网址
		public void getWorkImageMessage() {
			
			// Requests the slideshow image names and four counts for fid, then points the three
			// slides and four icons at images built from them.
			String url = "http://203.0.113.10/didifree/Home/Home/getForemanIndex";
			Map<String, String> param = new HashMap<String, String>();
			param.put("fid",user_id);
			String updateUrl = Tools.getDoGetUrl(url,param);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jo) {
					// A new list per response keeps a repeated call from appending to older names.
					mList = new ArrayList<String>();
					try {
						JSONArray ja = jo.getJSONArray("imgList");
					    // list must hold xq_num, zb_num, sf_num and ys_num; any missing key throws
					    // before an image is set, so all seven views stay untouched.
					    JSONObject sonListJO = jo.getJSONObject("list");
					    String xq_num=sonListJO.getString("xq_num");
					    String zb_num=sonListJO.getString("zb_num");
					    String sf_num=sonListJO.getString("sf_num");
					    String ys_num=sonListJO.getString("ys_num");
					    // Each count is pasted into an icon file name, so an xq_num of "3" selects
					    // the file xq3.png in the indexIcon folder.
					    String completexq="http://203.0.113.10/didifree/Application/Home/Public/images/indexIcon/xq"+xq_num+".png";
					    String completezb="http://203.0.113.10/didifree/Application/Home/Public/images/indexIcon/zb"+zb_num+".png";
	                    String completesf="http://203.0.113.10/didifree/Application/Home/Public/images/indexIcon/sf"+sf_num+".png";
	                    String completeys="http://203.0.113.10/didifree/Application/Home/Public/images/indexIcon/ys"+ys_num+".png";
	                    
					    
					    // Keeps every act_image in server order; only indices 0 to 2 are read
					    // below.
					    for(int i=0;i<ja.length();i++) {
					    	JSONObject sonJo=ja.getJSONObject(i);
					    	String bigImage=sonJo.getString("act_image");
					    	mList.add(bigImage);
					    }
					    // Only the first three banners are shown; missing ones are padded with an
					    // empty name, whose view shows the failed image. Each act_image value is a
					    // path under /Uploads/.
					    while (mList.size() < 3) {
					    	mList.add("");
					    }
					    String firstImage = mList.get(0);
					    String secondImage = mList.get(1);
					    String thirdImage = mList.get(2);
					    String completeImageFirst="http://203.0.113.10/didifree/Uploads/"+firstImage;
					    String completeImageSecond="http://203.0.113.10/didifree/Uploads/"+secondImage;
					    String completeImageThird="http://203.0.113.10/didifree/Uploads/"+thirdImage;
					    // A fresh loader with its own BitmapLruCache is made per response, so this
					    // cache holds nothing from earlier responses.
					    ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapLruCache());
					    
					    // The error drawable is set before the URL so a failed load on this view
					    // falls back to failed_image; each view below repeats the same pair.
					    firstImageIv.setErrorImageResId(R.drawable.failed_image);
					    firstImageIv.setImageUrl(completeImageFirst, imageLoader);
					    
					    secondImageIv.setErrorImageResId(R.drawable.failed_image);
					    secondImageIv.setImageUrl(completeImageSecond, imageLoader);
						
						thirdImageIv.setErrorImageResId(R.drawable.failed_image);
						thirdImageIv.setImageUrl(completeImageThird, imageLoader);
						
						needIv.setErrorImageResId(R.drawable.failed_image);
						needIv.setImageUrl(completexq, imageLoader);
					    
						alreadyBidIv.setErrorImageResId(R.drawable.failed_image);
						alreadyBidIv.setImageUrl(completezb, imageLoader);
					    
						alreadyPayIv.setErrorImageResId(R.drawable.failed_image);
						alreadyPayIv.setImageUrl(completesf, imageLoader);
					    
						checkAppectIv.setErrorImageResId(R.drawable.failed_image);
						checkAppectIv.setImageUrl(completeys, imageLoader);
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(getApplicationContext(), "请检查您的网络链接",Toast.LENGTH_SHORT).show();	
				}
			});
			jsonObjectRequest.setTag(WorkActivity.this);
			mQueue.add(jsonObjectRequest);
		}
/**
 * Maps each of the ten bound view ids to the screen it opens; need_iv opens the same screen as
 * tenderHall_ll, and the other three icons the same as myOrder_ll. Any other id does nothing.
 */
@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.storeHouseWork_ll:
			Intent intent = new Intent();
			intent.setClass(WorkActivity.this, StoreHouseActivity.class);
			startActivity(intent);
			break;
		case R.id.lastActivitisWork:
			Intent intentLaw = new Intent();
			intentLaw.setClass(WorkActivity.this, LastActivitsActivity.class);
			startActivity(intentLaw);
			break;
		case R.id.checkMessage_ll:
			Intent intentCm = new Intent();
			intentCm.setClass(WorkActivity.this, CheckMessageWorkActivity.class);
			startActivity(intentCm);
			break;
		case R.id.myOrder_ll:
			Intent intentMo = new Intent();
			intentMo.setClass(WorkActivity.this, AlreadyPayWorkActivity.class);
			startActivity(intentMo);
			break;
		case R.id.tenderHall_ll:
			Intent intentTh = new Intent();
			intentTh.setClass(WorkActivity.this, TenderHallWorkActivity.class);
			startActivity(intentTh);
			break;
		case R.id.accountMessageWork_ll:
			Intent intentAm = new Intent();
			intentAm.setClass(WorkActivity.this, AccountMessageWorkActivity.class);
			startActivity(intentAm);
			break;
		case R.id.need_iv:
			Intent intentNd = new Intent();
			intentNd.setClass(WorkActivity.this, TenderHallWorkActivity.class);
			startActivity(intentNd);
			break;
		case R.id.alreadyBid_iv:
			Intent intentAb = new Intent();
			intentAb.setClass(WorkActivity.this, AlreadyPayWorkActivity.class);
			startActivity(intentAb);
			break;
		case R.id.alreadyPay_iv:
			Intent intentAp = new Intent();
			intentAp.setClass(WorkActivity.this, AlreadyPayWorkActivity.class);
			startActivity(intentAp);
			break;
		case R.id.checkAppect_iv:
			Intent intentCa = new Intent();
			intentCa.setClass(WorkActivity.this, AlreadyPayWorkActivity.class);
			startActivity(intentCa);
			break;
		}
	}

	/**
	 * Cancelling by this tag stops pending responses from reaching the views of a destroyed
	 * activity.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		mQueue.cancelAll(this);
	}
}
