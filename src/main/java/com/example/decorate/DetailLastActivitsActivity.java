/*
 * Shows the title and HTML description of one activity, fetched as a JSON object for the id passed
 * in the intent's parentId extra. The title is set directly from the response. The description is
 * converted to styled text on a worker thread because its image tags are downloaded over the
 * network during conversion. Each image is sized to the screen width and 300 pixels high, and the
 * finished text is posted back to the description view on the main thread. The home button opens
 * UserActivity and the back button finishes this activity.
 */
package com.example.decorate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailLastActivitsActivity extends Activity{
	private ImageView returnHomePageIv,returnPreviousPageIv;
	//活动描述
	private TextView description;
	//标题
	private TextView title;
	
	//传递过来的id
	private String parentId;
	//显示器
	private Display display;
	//声明请求队列
	private RequestQueue volleyRequestQueue;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detaillastactivitys);
		//获取queue
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		//获得id
		parentId = getIntent().getStringExtra("parentId");
		//得到屏幕
		WindowManager windowManager = getWindowManager();
		// The display is read once here and later used off the main thread to size images.
		display = windowManager.getDefaultDisplay();
		//获得控件
		description = (TextView)findViewById(R.id.description);
		title = (TextView)findViewById(R.id.title);
		//加载内容
		getLastSonActivitys();
		//首页按钮
		returnHomePageIv = (ImageView)findViewById(R.id.returnHomePage_iv);
		//上一页按钮
		returnPreviousPageIv = (ImageView)findViewById(R.id.returnPreviousPage_iv);
		
		//点击首页按钮的响应事件
		returnHomePageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DetailLastActivitsActivity.this,UserActivity.class);
				startActivity(intent);
			}
		});
		//上一页
		returnPreviousPageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * 从哪个页面跳转过来就回哪个页面
				 */
				finish();
			}
		});
	}
	public void getLastSonActivitys(){
		String url = "http://203.0.113.10/didifree/Home/Activity/getDetailInfo";
		Map<String,String> param = new HashMap<String,String>();
		param.put("id", parentId);
		//做urlpost 转get 请求
		String updateUrl=Tools.getDoGetUrl(url, param);
		// Passing null as the body makes this a GET request, which matches the parameters built
		// into the URL.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null,
				new Response.Listener<JSONObject>() {
					//如果服务器返回值，做请求成功
					public void onResponse(JSONObject jo) {
							try {
								// If either key is missing, JSONException is thrown here, and then
								// neither the title nor the description is set.
								String act_title = jo.getString("act_title");
								final String act_description = jo.getString("act_description");
								//填充标题
								title.setText(act_title);
								//解析文件：图片要联网载入，放在后台线程，主线程不能联网
								new Thread(new Runnable() {
									public void run() {
										// fromHtml calls the getter once per img tag with its src
										// value, which is appended to the server host, so that
										// value must be a path starting with a slash.
										final Spanned sp = Html.fromHtml(act_description,new Html.ImageGetter() {
									
											@Override
											public Drawable getDrawable(String source) {
												String url = "http://203.0.113.10"+source;
												Drawable d = null;  
												InputStream is = null;  
								                try {  
								                    is = (InputStream) new URL(url).getContent();  
								                    d = Drawable.createFromStream(is, "src");  
								                    // Every image is stretched to the full display width
								                    // and a fixed 300 pixels in height, whatever its
								                    // real size.
								                    d.setBounds(0, 0, display.getWidth() ,300);
								                } catch (Exception e) {  
								                    //加载失败时不显示图片
								                    d = null;
								                } finally {
								                    try {
								                        if (is != null) is.close();
								                    } catch (Exception e) {
								                    }
								                }
												// Any failure, including a null drawable from
												// createFromStream that makes setBounds throw, ends
												// with null being returned for that image, and the
												// rest of the text is still built.
												return d;
											}
										}, null);
										//设置文字
										description.post(new Runnable() {
											public void run() {
												// post queues the update on the main thread, since
												// the view may only be changed there and not from
												// the worker.
												description.setText(sp);
											}
										});
									}
								}).start();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
				}, new Response.ErrorListener(){
					//请求失败
					public void onErrorResponse(VolleyError error) {
						// A failed request only shows a toast, and the title and description stay
						// as they are.
						Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					}
					
				});
		//将请求添加到队列中
		volleyRequestQueue.add(jsonObjectRequest);
	}
}
