/*
 * Home screen for visitors who have not logged in. It starts the ViewFlipper, makes three panels
 * open other activities, and fetches the home image list once from the server. The response fills
 * three NetworkImageViews with the first three image names, each appended to the uploads base URL.
 * The request is tagged with this activity, and onDestroy cancels every request with that tag, so
 * a late response never reaches destroyed views. A network error only shows a toast.
 */
package com.example.decorate;

import android.app.Activity;
import android.content.Intent;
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
import com.caltarel.volleyTool.BitmapCache;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 尚未登录或注册时对用户可见的界面
 * 
 */
public class VisitorBrowseActivity extends Activity implements View.OnClickListener {
	/**
	 * Application-wide queue from MyApplication; this activity only adds and cancels its own
	 * tagged requests.
	 */
	private RequestQueue mQueue;
	private LinearLayout constructionParty_ll, lastActivitis, storeHouse_ll;

	ViewFlipper flipper;
	private NetworkImageView firstImageIv, secondImageIv, thirdImageIv;
	/**
	 * Image names from the latest response, rebuilt from scratch each time a response arrives.
	 */
	private ArrayList<String> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitor_browse);
		
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		flipper.startFlipping();

		mQueue = MyApplication.get().getRequestQueue();

		constructionParty_ll = (LinearLayout) findViewById(R.id.constructionParty_ll);
		lastActivitis = (LinearLayout) findViewById(R.id.lastActivitis);
		storeHouse_ll = (LinearLayout) findViewById(R.id.storeHouse_ll);

		constructionParty_ll.setOnClickListener(this);
		lastActivitis.setOnClickListener(this);
		storeHouse_ll.setOnClickListener(this);

		firstImageIv = (NetworkImageView) findViewById(R.id.firstImage_iv);
		secondImageIv = (NetworkImageView) findViewById(R.id.secondImage_iv);
		thirdImageIv = (NetworkImageView) findViewById(R.id.thirdImage_iv);

		// Must come after the three image views are looked up, because the response handler writes
		// to them.
		getUserImageMessage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.constructionParty_ll:// 施工方
			Intent intentCp = new Intent();
			intentCp.putExtra("status", "3");
			intentCp.setClass(this, ConstructionPartyActivity.class);
			startActivity(intentCp);
			break;
		case R.id.lastActivitis:// 最新活动
			Intent intentLa = new Intent();
			intentLa.setClass(this, LastActivitsActivity.class);
			startActivity(intentLa);
			break;
		case R.id.storeHouse_ll:// 仓库
			Intent intentSh = new Intent();
			intentSh.setClass(this, StoreHouseActivity.class);
			startActivity(intentSh);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches setTag in getUserImageMessage, so only this activity's pending requests are
		// dropped.
		mQueue.cancelAll(this);
	}

	/**
	 * 获取首页的图片
	 */
	public void getUserImageMessage() {

		String url = "http://203.0.113.10/didifree/Home/Home/getIndex";
		Map<String, String> param = new HashMap<String, String>();
		String updateUrl = Tools.getDoGetUrl(url, param);

		// With a null request body, Volley's JsonObjectRequest sends a GET.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						mList = new ArrayList<String>();
						try {
							// If "imgList" or an "act_image" entry is missing, a JSONException
							// jumps to the catch below and no image view is set.
							JSONArray ja = jo.getJSONArray("imgList");
							// Every entry is collected, but only the first three are shown; with
							// five names, the last two are ignored.
							for (int i = 0; i < ja.length(); i++) {
								String bigImage = ja.getJSONObject(i)
										.getString("act_image");
								mList.add(bigImage);
							}

							// Only the first three names are shown; missing ones are padded with an
							// empty name, whose view shows the failed image.
							while (mList.size() < 3) {
								mList.add("");
							}
							// After padding, a single name gives [name, "", ""], so the second and
							// third URLs end at "/Uploads/" with no file name.
							String firstImage = mList.get(0);
							String secondImage = mList.get(1);
							String thirdImage = mList.get(2);

							String completeImageFirst = "http://203.0.113.10/didifree/Uploads/"
									+ firstImage;
							String completeImageSecond = "http://203.0.113.10/didifree/Uploads/"
									+ secondImage;
							String completeImageThird = "http://203.0.113.10/didifree/Uploads/"
									+ thirdImage;

							// One ImageLoader with a new BitmapCache per response, shared by all
							// three views.
							ImageLoader imageLoader = new ImageLoader(mQueue,
									new BitmapCache());
							// The error image is set before setImageUrl, so a failed or empty-name
							// load shows failed_image.
							firstImageIv
									.setErrorImageResId(R.drawable.failed_image);
							firstImageIv.setImageUrl(completeImageFirst,
									imageLoader);
							secondImageIv
									.setErrorImageResId(R.drawable.failed_image);
							secondImageIv.setImageUrl(completeImageSecond,
									imageLoader);
							thirdImageIv
									.setErrorImageResId(R.drawable.failed_image);
							thirdImageIv.setImageUrl(completeImageThird,
									imageLoader);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		jsonObjectRequest.setTag(VisitorBrowseActivity.this);
		mQueue.add(jsonObjectRequest);

	}

}
