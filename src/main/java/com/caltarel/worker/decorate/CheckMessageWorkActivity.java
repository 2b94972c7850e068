/*
 * Loads the stored user's messages from a server page by page and shows them in a pull-to-refresh
 * list, with two five-star ratings per row and the reply, if there is one. onCreate reads the user
 * id and makes the first request through getCheckMessage. Pull gestures then call
 * getRefreshMessage, which either reloads page zero or appends the next page into mList, the
 * single list the adapter reads. Tapping a row's reply label stores that row's id in the shared id
 * field and opens the reply dialog. submit posts the text under that id and, on status "1",
 * reloads from page zero, while FinishRefresh ends the pull indicator after a fixed delay whether
 * or not the request has returned.
 */
package com.caltarel.worker.decorate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.decorate.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CheckMessageWorkActivity extends Activity implements OnClickListener{
	private ImageView returnHomePageIv,returnPreviousPageIv;
	private PullToRefreshListView selectWordLv;
	private CheckMessageAdapter checkMessageAdapter;
	/**
	 * mList backs the adapter: a new list replaces it on the first load and on each refresh, and
	 * load-more appends to it; highPullList holds only the page most recently appended.
	 */
	private ArrayList<ListItem> mList=new ArrayList<ListItem>(),highPullList;
	/**
	 * Zero-based page index sent as "page"; it rises before each load-more request and falls back
	 * by one when that request returns an empty array or fails.
	 */
	private int currentPage = 0;
	private RequestQueue volleyRequestQueue;
	private SharedPreferences spUserId;
	/**
	 * user_id comes from preferences and is an empty string when none is stored; id is the message
	 * id from the most recent tap on a reply label, and submit reads it later.
	 */
	private String user_id,id;
	/**
	 * describe and dialog belong to the latest reply dialog; submit reads the text from describe,
	 * and the success callback dismisses dialog.
	 */
	private EditText describe;
	private Dialog dialog;
	private Display display;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_message_work);

		// Requests go through the queue held by the application object rather than one created per
		// activity.
		volleyRequestQueue=MyApplication.get().getRequestQueue();
		spUserId=getSharedPreferences("userIdxml", MODE_PRIVATE);	
		user_id=spUserId.getString("userId", "");
		WindowManager windowManager=getWindowManager();
		display=windowManager.getDefaultDisplay();
		returnHomePageIv=(ImageView)findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv=(ImageView)findViewById(R.id.returnPreviousPage_iv);
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
		selectWordLv=(PullToRefreshListView)findViewById(R.id.selectWord_lv);
		// BOTH enables pulling in either direction, which maps to the two callbacks below: down
		// reloads page zero, up loads the next page.
		selectWordLv.setMode(Mode.BOTH);
		selectWordLv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getRefreshMessage(true);
				// The request and the two-second FinishRefresh run independently, so the indicator
				// may close before or after the data arrives.
				new FinishRefresh().execute();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getRefreshMessage(false);
				new FinishRefresh().execute();	
			}
		});
		// The first load uses currentPage as set in its field initializer, that is page zero.
		getCheckMessage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnHomePage_iv:
			// Opens WorkActivity without finishing this one, whereas the previous-page button only
			// finishes this activity.
			Intent intent=new Intent();
			intent.setClass(CheckMessageWorkActivity.this, WorkActivity.class);
			startActivity(intent);
			break;
		case R.id.returnPreviousPage_iv:
			finish();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 下拉刷新，上拉获得更多内容
	 */	
	public void getRefreshMessage(final boolean isRefresh){
		// Trace: after the first load currentPage is 0; the first pull-up makes it 1 and requests
		// page 1; if that page comes back empty the callback moves it back to 0, so the next
		// pull-up asks for page 1 again.
		if(isRefresh){
			currentPage=0;
		}else{
			currentPage++;
		}
		String url="http://203.0.113.10/didifree/Home/Evaluate/getNewMessage";
		Map<String, String> param=new HashMap<String, String>();
		param.put("fid", user_id);
		param.put("page", String.valueOf(currentPage));
		// The request URL is whatever Tools.getDoGetUrl builds from the endpoint and the fid and
		// page parameters.
		String updateUrl=Tools.getDoGetUrl(url, param);
		JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(updateUrl,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray ja) {
						// On refresh, mList is replaced only once the response arrives, so the old
						// rows stay on screen while the request is pending.
						if(isRefresh){
							mList=new ArrayList<ListItem>();
						}else{
							highPullList=new ArrayList<ListItem>();
						}
						int size=ja.length();
						if(size!=0){
							for (int i = 0; i < size; i++) {
								try {
									// An element missing any key read with getString throws and is
									// skipped by the catch, and that includes order_id, which is
									// read but never stored; re_time uses optString, so a missing
									// value becomes an empty string.
									JSONObject jo=ja.getJSONObject(i);
									String id=jo.getString("id");
									String foreman_id=jo.getString("foreman_id");
									String message=jo.getString("message");
									String re_message=jo.getString("re_message");
									String add_time=jo.getString("add_time");
									jo.getString("order_id");
									String score =jo.getString("score");
									String fw_score=jo.getString("fw_score");
									String realname = jo.getString("realname");
									ListItem listItem=new ListItem();
									listItem.setAdd_time(add_time);
									listItem.setForeman_id(foreman_id);
									listItem.setFw_score(fw_score);
									listItem.setId(id);
									listItem.setMessage(message);
									listItem.setRe_message(re_message);
									listItem.setRe_time(jo.optString("re_time"));
									listItem.setRealname(realname);
									listItem.setScore(score);
									if(isRefresh){
										mList.add(listItem);
									}else{
										highPullList.add(listItem);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The new page joins mList only after the whole array has been parsed,
							// so the adapter sees it all at once at the notify below.
							if(!isRefresh){
								mList.addAll(highPullList);
							}
						}else{
							// 上拉没有数据时页码退回
							if(!isRefresh){
								currentPage--;
							}
							// This toast is shown for an empty array in both directions; on
							// refresh mList has already become an empty list, so the list ends up
							// with no rows.
							Toast.makeText(getApplicationContext(), "\u5df2\u7ecf\u6ca1\u6709\u6570\u636e\u4e86", Toast.LENGTH_SHORT).show();
						}
						// 首次载入失败时还没有适配器
						if(checkMessageAdapter==null){
							checkMessageAdapter=new CheckMessageAdapter();
							selectWordLv.setAdapter(checkMessageAdapter);
						}
						// The adapter reads the outer mList field on every call, so notifying it
						// is enough even after mList has been reassigned.
						checkMessageAdapter.notifyDataSetChanged();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a failed load-more undoes the page increment; a refresh has already
						// set the page to zero.
						if(!isRefresh){
							currentPage--;
						}
						Toast.makeText(getApplicationContext(), "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u94fe\u63a5", Toast.LENGTH_SHORT).show();						
					}
				});
		volleyRequestQueue.add(jsonArrayRequest);
		
	}
	/**
	 * 获得工凭查看的留言信息
	 */
	public void getCheckMessage(){
		// Same endpoint and parameters as getRefreshMessage, but the body is fetched as a string
		// and parsed only if it is a JSON array; any other body leaves the list and adapter
		// untouched, and a later pull creates the adapter instead.
		String url="http://203.0.113.10/didifree/Home/Evaluate/getNewMessage";
		Map<String, String> param=new HashMap<String, String>();
		param.put("fid", user_id);
		param.put("page", String.valueOf(currentPage));
		String updateUrl=Tools.getDoGetUrl(url, param);
		StringRequest stringRequest=new StringRequest(Request.Method.GET, updateUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// nextValue reads just the first JSON value, which is enough to tell
							// an array body from an object body.
							Object json=new JSONTokener(response).nextValue();
							if(!(json instanceof JSONObject) && json instanceof JSONArray){
								JSONArray ja=new JSONArray(response);
								mList=new ArrayList<ListItem>();
								for (int i = 0; i < ja.length(); i++) {
									try {
										JSONObject jo=ja.getJSONObject(i);
										String id=jo.getString("id");
										String foreman_id=jo.getString("foreman_id");
										String message=jo.getString("message");
										String re_message=jo.getString("re_message");
										String add_time=jo.getString("add_time");
										jo.getString("order_id");
										String score =jo.getString("score");
										String fw_score=jo.getString("fw_score");
										String realname = jo.getString("realname");
										ListItem listItem=new ListItem();
										listItem.setAdd_time(add_time);
										listItem.setForeman_id(foreman_id);
										listItem.setFw_score(fw_score);
										listItem.setId(id);
										listItem.setMessage(message);
										listItem.setRe_message(re_message);
										listItem.setRe_time(jo.optString("re_time"));
										listItem.setRealname(realname);
										listItem.setScore(score);
										mList.add(listItem);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// A new adapter is created and bound each time this succeeds, and
								// it renders whatever mList now holds.
								checkMessageAdapter=new CheckMessageAdapter();
								selectWordLv.setAdapter(checkMessageAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();			
					}
				});
		volleyRequestQueue.add(stringRequest);
		
	}
	/**
	 * Exposes mList by position; item ids are just positions, so they don't identify a message
	 * across reloads.
	 */
	class CheckMessageAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
            return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView lItemView;
			// View-holder pattern: a newly inflated row looks up its children once and keeps them
			// in its tag, and recycled rows reuse that holder.
			if(convertView==null){
				lItemView=new ListItemView();
			    convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.check_message_work_item, null);
			    lItemView.userName_tv=(TextView)convertView.findViewById(R.id.userName_tv);
			    lItemView.startOne=(ImageView)convertView.findViewById(R.id.startOne);
			    lItemView.startTwo=(ImageView)convertView.findViewById(R.id.startTwo);
			    lItemView.startThree=(ImageView)convertView.findViewById(R.id.startThree);
			    lItemView.startFour=(ImageView)convertView.findViewById(R.id.startFour);
			    lItemView.startFive=(ImageView)convertView.findViewById(R.id.startFive);
			    lItemView.startOneTech=(ImageView)convertView.findViewById(R.id.startOneTech);
			    lItemView.startTwoTech=(ImageView)convertView.findViewById(R.id.startTwoTech);
			    lItemView.startThreeTech=(ImageView)convertView.findViewById(R.id.startThreeTech);
			    lItemView.startFourTech=(ImageView)convertView.findViewById(R.id.startFourTech);
			    lItemView.startFiveTech=(ImageView)convertView.findViewById(R.id.startFiveTech);
			    lItemView.describe_tv=(TextView)convertView.findViewById(R.id.describe_tv);
			    lItemView.publishTime_tv=(TextView)convertView.findViewById(R.id.publishTime_tv);
			    lItemView.replay_tv=(TextView)convertView.findViewById(R.id.replay_tv);
			    lItemView.workReplayContent_tv=(TextView)convertView.findViewById(R.id.workReplayContent_tv);
			    lItemView.workreplayTime_tv=(TextView)convertView.findViewById(R.id.workreplayTime_tv);
			    lItemView.showReplyContent_ll = (LinearLayout)convertView.findViewById(R.id.showReplyContent_ll);
			    lItemView.foremanReplay_tv = (TextView)convertView.findViewById(R.id.foremanReplay_tv);
				convertView.setTag(lItemView);
			}else{
				lItemView=(ListItemView)convertView.getTag();
			}
			lItemView.userName_tv.setText(mList.get(position).getRealname());
			lItemView.describe_tv.setText(mList.get(position).getMessage());
			lItemView.publishTime_tv.setText(mList.get(position).getAdd_time());
			String replayContent=mList.get(position).getRe_message();
			// An empty re_message marks an unanswered message: the reply label is shown and the
			// reply block hidden; otherwise the reply text and its time are shown and the label
			// hidden.
			if(replayContent.equals("")){
				lItemView.replay_tv.setVisibility(View.VISIBLE);
				lItemView.foremanReplay_tv.setVisibility(View.GONE);
				lItemView.showReplyContent_ll.setVisibility(View.GONE);
			}else{
				lItemView.foremanReplay_tv.setVisibility(View.VISIBLE);
				lItemView.replay_tv.setVisibility(View.GONE);
				lItemView.showReplyContent_ll.setVisibility(View.VISIBLE);
				lItemView.workReplayContent_tv.setText(replayContent);
				lItemView.workreplayTime_tv.setText(mList.get(position).getRe_time());
			}
			// The listener is set again on every bind, so a recycled row always refers to its
			// current position.
			lItemView.replay_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					id=mList.get(position).getId();
					reply();
				}
			});
			// All ten stars are reset to grey first, so a recycled row keeps no lit stars from the
			// item it showed before.
			for (ImageView star : new ImageView[] { lItemView.startOne, lItemView.startTwo, lItemView.startThree, lItemView.startFour, lItemView.startFive,
					lItemView.startOneTech, lItemView.startTwoTech, lItemView.startThreeTech, lItemView.startFourTech, lItemView.startFiveTech }) {
				star.setBackgroundResource(R.color.lightgrey);
			}
			//服务态度 1-5
			String fWScore=mList.get(position).getFw_score();
			// The string "1" to "5" lights that many stars, counting from the first. For example
			// "3" gives starlevel to one, two and three, while four and five stay grey. Any other
			// value, such as "0" or an empty string, leaves all five grey.
			if(fWScore.equals("1")){
				lItemView.startOne.setVisibility(View.VISIBLE);				
				lItemView.startOne.setBackgroundResource(R.drawable.starlevel);			
			}else if(fWScore.equals("2")) {
				lItemView.startOne.setVisibility(View.VISIBLE);
				lItemView.startTwo.setVisibility(View.VISIBLE);							
				lItemView.startOne.setBackgroundResource(R.drawable.starlevel);
				lItemView.startTwo.setBackgroundResource(R.drawable.starlevel);
			}else if(fWScore.equals("3")){
				lItemView.startOne.setVisibility(View.VISIBLE);
				lItemView.startTwo.setVisibility(View.VISIBLE);
				lItemView.startThree.setVisibility(View.VISIBLE);							
				lItemView.startOne.setBackgroundResource(R.drawable.starlevel);
				lItemView.startTwo.setBackgroundResource(R.drawable.starlevel);
				lItemView.startThree.setBackgroundResource(R.drawable.starlevel);
			}else if(fWScore.equals("4")){
				lItemView.startOne.setVisibility(View.VISIBLE);
				lItemView.startTwo.setVisibility(View.VISIBLE);
				lItemView.startThree.setVisibility(View.VISIBLE);
				lItemView.startFour.setVisibility(View.VISIBLE);						
				lItemView.startOne.setBackgroundResource(R.drawable.starlevel);
				lItemView.startTwo.setBackgroundResource(R.drawable.starlevel);
				lItemView.startThree.setBackgroundResource(R.drawable.starlevel);
				lItemView.startFour.setBackgroundResource(R.drawable.starlevel);
			}else if(fWScore.equals("5")){
				lItemView.startOne.setVisibility(View.VISIBLE);
				lItemView.startTwo.setVisibility(View.VISIBLE);
				lItemView.startThree.setVisibility(View.VISIBLE);
				lItemView.startFour.setVisibility(View.VISIBLE);
				lItemView.startFive.setVisibility(View.VISIBLE);						
				lItemView.startOne.setBackgroundResource(R.drawable.starlevel);
				lItemView.startTwo.setBackgroundResource(R.drawable.starlevel);
				lItemView.startThree.setBackgroundResource(R.drawable.starlevel);
				lItemView.startFour.setBackgroundResource(R.drawable.starlevel);
				lItemView.startFive.setBackgroundResource(R.drawable.starlevel);
			}
			//技术水平 1-5
			String jSScore=mList.get(position).getScore();
			// Same scheme as above, applied to the score field on the Tech row of stars.
			if(jSScore.equals("1")){
				lItemView.startOneTech.setVisibility(View.VISIBLE);					
				lItemView.startOneTech.setBackgroundResource(R.drawable.starlevel);
				
			}else if(jSScore.equals("2")){
				lItemView.startOneTech.setVisibility(View.VISIBLE);
				lItemView.startTwoTech.setVisibility(View.VISIBLE);					
				lItemView.startOneTech.setBackgroundResource(R.drawable.starlevel);
				lItemView.startTwoTech.setBackgroundResource(R.drawable.starlevel);
				
			}else if(jSScore.equals("3")){
				lItemView.startOneTech.setVisibility(View.VISIBLE);
				lItemView.startTwoTech.setVisibility(View.VISIBLE);
				lItemView.startThreeTech.setVisibility(View.VISIBLE);					
				lItemView.startOneTech.setBackgroundResource(R.drawable.starlevel);
				lItemView.startTwoTech.setBackgroundResource(R.drawable.starlevel);
				lItemView.startThreeTech.setBackgroundResource(R.drawable.starlevel);
				
			}else if(jSScore.equals("4")){
				lItemView.startOneTech.setVisibility(View.VISIBLE);
				lItemView.startTwoTech.setVisibility(View.VISIBLE);
				lItemView.startThreeTech.setVisibility(View.VISIBLE);
				lItemView.startFourTech.setVisibility(View.VISIBLE);					
				lItemView.startOneTech.setBackgroundResource(R.drawable.starlevel);
				lItemView.startTwoTech.setBackgroundResource(R.drawable.starlevel);
				lItemView.startThreeTech.setBackgroundResource(R.drawable.starlevel);
				lItemView.startFourTech.setBackgroundResource(R.drawable.starlevel);
				
			}else if(jSScore.equals("5")){
				lItemView.startOneTech.setVisibility(View.VISIBLE);
				lItemView.startTwoTech.setVisibility(View.VISIBLE);
				lItemView.startThreeTech.setVisibility(View.VISIBLE);
				lItemView.startFourTech.setVisibility(View.VISIBLE);
				lItemView.startFiveTech.setVisibility(View.VISIBLE);					
				lItemView.startOneTech.setBackgroundResource(R.drawable.starlevel);
				lItemView.startTwoTech.setBackgroundResource(R.drawable.starlevel);
				lItemView.startThreeTech.setBackgroundResource(R.drawable.starlevel);
				lItemView.startFourTech.setBackgroundResource(R.drawable.starlevel);
				lItemView.startFiveTech.setBackgroundResource(R.drawable.starlevel);
			}
			return convertView;
		}
		/**
		 * Holds the row's child views so that getView does not repeat findViewById for recycled
		 * rows.
		 */
		public final class ListItemView{
			public TextView userName_tv;
			public TextView describe_tv;
			public TextView publishTime_tv;
			public TextView replay_tv;
			public ImageView startOneTech,startTwoTech,startThreeTech,startFourTech,startFiveTech;
			public ImageView startOne,startTwo,startThree,startFour,startFive;
			public TextView workreplayTime_tv;
			public TextView workReplayContent_tv;
			public LinearLayout showReplyContent_ll;
			public TextView foremanReplay_tv;
		}
	}
	/**
	 * One message as parsed from the server, every field kept as the received string; the scores
	 * stay strings and getView compares them as text.
	 */
	class ListItem{
		private String id,foreman_id,message,re_message,re_time,add_time,score,fw_score,realname;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public String getForeman_id() {
			return foreman_id;
		}
		public void setForeman_id(String foreman_id) {
			this.foreman_id = foreman_id;
		}
		public String getRe_message() {
			return re_message;
		}
		public void setRe_message(String re_message) {
			this.re_message = re_message;
		}
		public String getRe_time() {
			return re_time;
		}
		public void setRe_time(String re_time) {
			this.re_time = re_time;
		}
		public String getAdd_time() {
			return add_time;
		}
		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}
		public String getScore() {
			return score;
		}
		public void setScore(String score) {
			this.score = score;
		}
		public String getFw_score() {
			return fw_score;
		}
		public void setFw_score(String fw_score) {
			this.fw_score = fw_score;
		}
		public String getRealname() {
			return realname;
		}
		public void setRealname(String realname) {
			this.realname = realname;
		}
	}
	/**
	 * 延时结束刷新状态的任务
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// Sleeps 2000 ms off the main thread; an interrupt only ends the wait early.
			try {Thread.sleep(2000);} catch (InterruptedException e) {}	
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, where ending the list's refresh state is
			// allowed.
			selectWordLv.onRefreshComplete();
		}
	}
	/**
	 * Each call builds a new dialog. With top-left gravity the offsets place it at 5% of the width
	 * from the left and 30% of the height from the top, 90% wide. On a 1080x1920 display that
	 * gives x=54, y=576 and width 972, leaving 54 px on each side.
	 */
	public void reply(){
		dialog=new Dialog(CheckMessageWorkActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		// The content view is set after show(), and the window attributes after that; the buttons
		// are looked up in this content.
		dialog.setContentView(R.layout.replay_item);
		Window dialogKindWindow = dialog.getWindow();
		LayoutParams lp = dialogKindWindow.getAttributes();			
		dialogKindWindow.setGravity(Gravity.TOP|Gravity.LEFT);
		lp.x = (int) (display.getWidth() * 0.05);
		lp.y = (int) (display.getHeight() * 0.3); 
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.width = (int) (display.getWidth() * 0.9); 
		dialogKindWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);	
		describe=(EditText)dialog.findViewById(R.id.descripe);
		Button submit=(Button)dialog.findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text shows a toast and leaves the dialog open without sending anything.
				if(!TextUtils.isEmpty(describe.getText().toString())){
				 	submit();
				}else{
					Toast.makeText(getApplicationContext(), "\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9", Toast.LENGTH_SHORT).show();
				}				 
			}
		});
		Button btCancel=(Button)dialog.findViewById(R.id.cancel_bt);
		btCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; no request is made.
				dialog.dismiss();
			}
		});
	}
	/**
	 * 提交回复内容
	 */
	public void submit(){
		// Sends the id stored by the last reply-label tap, together with the reply text
		// URL-encoded as UTF-8, then hands both to Tools.getDoGetUrl.
		String url="http://203.0.113.10/didifree/Home/Evaluate/reMessage";
		Map<String, String> param=new HashMap<String, String>();
		try {
			param.put("id", id);
			param.put("re_message", URLEncoder.encode(describe.getText().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		String updateUrl=Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(updateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							// The response must carry both status and info; if either is missing,
							// the catch handles it, no message appears and the dialog stays open.
							String status=jo.getString("status");
							String info=jo.getString("info");
							// On "1" the dialog closes, the server's info is shown, and page zero
							// is reloaded so the new reply appears; pages added by load-more drop
							// out because the refresh replaces mList. Any other status shows info
							// and keeps the dialog open for another try.
							if(status.equals("1")){
								dialog.dismiss();
								Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
								getRefreshMessage(true);
							}else {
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
						// A network failure leaves the dialog open with its text, so the user can
						// submit again.
						Toast.makeText(getApplicationContext(), "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
					}
				});
		volleyRequestQueue.add(jsonObjectRequest);
	}
}
