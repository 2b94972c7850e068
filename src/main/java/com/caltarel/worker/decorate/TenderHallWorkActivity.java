/*
 * Shows a worker a pull-to-refresh list of tender demands fetched from a server with Volley, and
 * lets the worker send a quote for one demand through a dialog. onCreate reads the stored user id
 * and starts two requests: getInviteTenderDemand loads page 0 into highMyTaskList and then calls
 * getMyTask, which rebuilds mList from the worker's own tasks followed by that page and installs a
 * new adapter, while getPersonalMessage fills the name and phone used to prefill the dialog.
 * Pull-down and pull-up go through getRefreshInviteTenderDemand, which tracks currentPage and
 * either rebuilds or extends mList. The adapter always reads the mList field directly. Tapping a
 * row's tender button stores that row's ids in activity fields and opens the dialog whose inputs
 * submit() later reads.
 */
package com.caltarel.worker.decorate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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

/**
 * 招标大厅工人端
 */
public class TenderHallWorkActivity extends Activity implements OnClickListener {
	/**
	 * Pull-to-refresh list; both pull directions are enabled in onCreate, so both refresh
	 * callbacks can fire.
	 */
	private PullToRefreshListView tenderHallLv;
	private ImageView returnHomePageIv, returnPreviousPageIv;
	private RequestQueue volleyRequestQueue;
	/**
	 * Read from preferences in onCreate, with an empty string when nothing is stored; every
	 * request sends it as the fid parameter.
	 */
	private String user_id;
	private SharedPreferences spUserId;
	/**
	 * The one list the adapter shows. Responses replace it with a new list instead of clearing it,
	 * and the adapter sees the new list because it reads this field on every call.
	 */
	private ArrayList<ListItem> mList = new ArrayList<ListItem>();
	/**
	 * Page 0 of the task list, filled by getInviteTenderDemand; getMyTask appends it after the
	 * worker's own tasks.
	 */
	private ArrayList<ListItem> highMyTaskList;
	/**
	 * Collects one pulled-up page before it is appended to mList in a single step.
	 */
	private ArrayList<ListItem> highPullList;
	/**
	 * The dialog and its inputs are only set once a row's tender button has been tapped; submit()
	 * reads them, so it must not run before that.
	 */
	private Dialog dialog;
	private EditText price_et, workTime_et, linkMan_et, no_et, describe_et;
	private Display display;
	/**
	 * Demand id and owner id of the row whose tender button was tapped last; submit() sends them
	 * as demand_id and uid.
	 */
	private String id;
	private String userId;
	/**
	 * Filled by getPersonalMessage and used to prefill the dialog; they stay null if the dialog
	 * opens before that response arrives.
	 */
	private String userName, mobile;
	/**
	 * Page index for pull-up loading. Pull-down resets it to 0, and pull-up increments it before
	 * the request and decrements it again when the page is empty or the request fails, so at 2 a
	 * pull-up asks for 3 and falls back to 2 on an empty result.
	 */
	private int currentPage = 0;

	/**
	 * Created by getMyTask, or by the refresh response when no adapter has been set yet.
	 */
	private TenderHallAdapter tenderHallAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tender_hall_work);
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		WindowManager windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		spUserId = getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
		user_id = spUserId.getString("userId", "");

		// 获取布局文件中的相关控件
		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		tenderHallLv = (PullToRefreshListView) findViewById(R.id.tenderHall_lv);

		// BOTH turns on pull-down and pull-up together, which routes to the two callbacks below.
		tenderHallLv.setMode(Mode.BOTH);

		tenderHallLv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新操作
				getRefreshInviteTenderDemand(true);
				// Closes the refresh indicator after a fixed one-second wait, whether or not the
				// request has answered by then.
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载操作
				getRefreshInviteTenderDemand(false);
				new FinishRefresh().execute();
			}
		});

		// 设置监听事件
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);

		// Loading is chained: this request calls getMyTask when it succeeds. getPersonalMessage
		// runs alongside it, so the two responses can arrive in either order.
		getInviteTenderDemand();
		getPersonalMessage();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnHomePage_iv:
			Intent intent = new Intent();
			// Opens the home screen without finishing this activity, so it stays in the back
			// stack.
			intent.setClass(TenderHallWorkActivity.this, WorkActivity.class);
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
	 * Fetches the worker's own tasks and rebuilds mList from them. Entries are parsed only when
	 * status is "1". The page 0 items in highMyTaskList are then appended and a new adapter is
	 * set. It depends on highMyTaskList already being assigned, which holds because it is only
	 * called from getInviteTenderDemand's success path.
	 */
	public void getMyTask() {
		String url = "http://203.0.113.10/didifree/Home/Task/getMyTask";
		Map<String, String> param = new HashMap<String, String>();
		param.put("fid", user_id);
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Listener<JSONObject>() {

			public void onResponse(JSONObject jo) {
				// The list is replaced at once, so any pulled-up pages are dropped when this
				// response lands.
				mList = new ArrayList<ListItem>();
				JSONArray ja;
				try {
					String status = jo.getString("status");
					if (status.equals("1")) {
						ja = jo.getJSONArray("info");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject sonJo = ja.getJSONObject(i);
							String id = sonJo.getString("id");
							String userId = sonJo.getString("userid");
							String community_name = sonJo.getString("community_name");
							String add_time = sonJo.getString("add_time");
							String province = sonJo.getString("province");
							String city = sonJo.getString("city");
							String budget = sonJo.getString("budget");
							String userName = sonJo.getString("userName");
							String mobile = sonJo.getString("mobile");
							String needAll = sonJo.getString("needAll");
							String msg = sonJo.getString("msg");
							String baojia = sonJo.getString("baojia");
							String fid = sonJo.getString("fid");
							ListItem item = new ListItem();
							item.setBaojia(baojia);
							item.setAdd_time(add_time);
							item.setBudget(budget);
							// Province and city are joined with no separator and stored as the
							// city shown in the row.
							item.setCity(province + city);
							item.setCommunity_name(community_name);
							item.setId(id);
							item.setUserId(userId);
							item.setMobile(mobile);
							item.setMsg(msg);
							item.setNeedAll(needAll);
							item.setUserName(userName);
							item.setFid(fid);
							mList.add(item);
						}
					}
					// Own tasks come first, then the general page 0 items.
					mList.addAll(highMyTaskList);
					// A new adapter is set here rather than notifying the old one.
					tenderHallAdapter = new TenderHallAdapter();
					tenderHallLv.setAdapter(tenderHallAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "请检查您的网络链接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * Loads page 0 of the task list into a fresh highMyTaskList without checking a status field.
	 * Only when every entry parses does it go on to getMyTask, which shows the combined result.
	 */
	public void getInviteTenderDemand() {
		String url = "http://203.0.113.10/didifree/Home/Task/ajaxGetTaskList";
		Map<String, String> param = new HashMap<String, String>();
		// Always page 0, independent of currentPage.
		param.put("page", "0");
		param.put("fid", user_id);
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Listener<JSONObject>() {

			public void onResponse(JSONObject jo) {
				highMyTaskList = new ArrayList<ListItem>();
				JSONArray ja;
				try {
					ja = jo.getJSONArray("info");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject sonJo = ja.getJSONObject(i);
						String id = sonJo.getString("id");
						String userId = sonJo.getString("userid");
						String community_name = sonJo.getString("community_name");
						String add_time = sonJo.getString("add_time");
						String province = sonJo.getString("province");
						String city = sonJo.getString("city");
						String budget = sonJo.getString("budget");
						String userName = sonJo.getString("userName");
						String mobile = sonJo.getString("mobile");
						String needAll = sonJo.getString("needAll");
						String msg = sonJo.getString("msg");
						String baojia = sonJo.getString("baojia");
						String fid = sonJo.getString("fid");
						ListItem item = new ListItem();
						item.setBaojia(baojia);
						item.setAdd_time(add_time);
						item.setBudget(budget);
						item.setCity(province + city);
						item.setCommunity_name(community_name);
						item.setId(id);
						item.setUserId(userId);
						item.setMobile(mobile);
						item.setMsg(msg);
						item.setNeedAll(needAll);
						item.setUserName(userName);
						item.setFid(fid);
						highMyTaskList.add(item);
					}
					// Skipped when parsing throws, so a bad entry stops the whole chain and the
					// screen is not rebuilt.
					getMyTask();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "请检查您的网络链接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * Handles both pull directions: isRefresh true means pull-down (page 0), false means pull-up
	 * (next page). The final flag is captured by the response callbacks so they know which path to
	 * take.
	 */
	public void getRefreshInviteTenderDemand(final boolean isRefresh) {
		if (isRefresh) {
			currentPage = 0;
		} else {
			currentPage++;
		}
		String url = "http://203.0.113.10/didifree/Home/Task/ajaxGetTaskList";
		Map<String, String> param = new HashMap<String, String>();
		param.put("page", String.valueOf(currentPage));
		param.put("fid", user_id);

		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Listener<JSONObject>() {

			public void onResponse(JSONObject jo) {
				// Pull-down empties mList right away, while pull-up gathers its page in
				// highPullList before appending.
				if (isRefresh) {
					mList = new ArrayList<ListItem>();
				} else {
					highPullList = new ArrayList<ListItem>();
				}
				JSONArray ja;
				try {
					ja = jo.getJSONArray("info");
					int size = ja.length();
					// An empty info array means the requested page has no entries.
					if (size != 0) {
						for (int i = 0; i < size; i++) {
							JSONObject sonJo = ja.getJSONObject(i);
							String id = sonJo.getString("id");
							String userId = sonJo.getString("userid");
							String community_name = sonJo.getString("community_name");
							String add_time = sonJo.getString("add_time");
							String province = sonJo.getString("province");
							String city = sonJo.getString("city");
							String budget = sonJo.getString("budget");
							String userName = sonJo.getString("userName");
							String mobile = sonJo.getString("mobile");
							String needAll = sonJo.getString("needAll");
							String msg = sonJo.getString("msg");
							String baojia = sonJo.getString("baojia");
							String fid = sonJo.getString("fid");
							ListItem item = new ListItem();
							item.setBaojia(baojia);
							item.setAdd_time(add_time);
							item.setBudget(budget);
							item.setCity(province + city);
							item.setCommunity_name(community_name);
							item.setId(id);
							item.setUserId(userId);
							item.setMobile(mobile);
							item.setMsg(msg);
							item.setNeedAll(needAll);
							item.setUserName(userName);
							item.setFid(fid);

							// On pull-down the parsed item is not stored here. Instead the list is
							// rebuilt through getInviteTenderDemand, which leads to getMyTask and
							// a new adapter.
							if (isRefresh) {
								getInviteTenderDemand();
							} else {
								highPullList.add(item);
							}
						}
						if (!isRefresh) {
							// The page is appended only after the whole loop finishes, so a parse
							// error partway through adds nothing from that page.
							mList.addAll(highPullList);
						}
					} else {
						// 上拉没有数据时页码退回
						if (!isRefresh) {
							// Undoes the increment made before the request, so the next pull-up
							// asks for the same page again.
							currentPage--;
						}
						Toast.makeText(getApplicationContext(), "已经没有数据了", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 首次载入失败时还没有适配器
				if (tenderHallAdapter == null) {
					tenderHallAdapter = new TenderHallAdapter();
					tenderHallLv.setAdapter(tenderHallAdapter);
				}
				// This runs after parse errors and empty pages too. After a pull-down it briefly
				// shows the emptied mList until the rebuild chain sets a new adapter.
				tenderHallAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Undoes the page increment for a failed pull-up, just as for an empty page.
				if (!isRefresh) {
					currentPage--;
				}
				Toast.makeText(getApplicationContext(), "请检查您的网络链接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * Fetches the worker's profile and keeps realname and mobile, read from the top level of the
	 * response, for prefilling the dialog.
	 */
	public void getPersonalMessage() {
		String url = "http://203.0.113.10/didifree/Home/Foreman/getUserInfo";
		Map<String, String> param = new HashMap<String, String>();
		param.put("fid", user_id);
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Listener<JSONObject>() {

			public void onResponse(JSONObject jo) {
				try {
					userName = jo.getString("realname");
					mobile = jo.getString("mobile");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "请检查您的网络链接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * Sends a quote for the demand stored in id and userId, using the dialog's fields. The
	 * description and contact name are URL-encoded as UTF-8 before the map goes to
	 * Tools.getDoGetUrl, while price, work time and phone are passed as typed.
	 */
	public void submit() {
		String price = price_et.getText().toString();
		String workTime = workTime_et.getText().toString();
		String linkMan = linkMan_et.getText().toString();
		String phoneNumber = no_et.getText().toString();
		String describe = describe_et.getText().toString();
		String url = "http://203.0.113.10/didifree/Home/Task/ajaxSubTask";
		Map<String, String> param = new HashMap<String, String>();
		try {
			param.put("fid", user_id);
			param.put("demand_id", id);
			param.put("uid", userId);
			param.put("worker_text", URLEncoder.encode(describe, "UTF-8"));
			param.put("quote", price);
			param.put("work_time", workTime);
			param.put("worker_name", URLEncoder.encode(linkMan, "UTF-8"));
			param.put("worker_mobile", phoneNumber);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Listener<JSONObject>() {

			public void onResponse(JSONObject jo) {
				try {
					String status = jo.getString("status");
					String info = jo.getString("info");
					// On status "1" the dialog closes and the list reloads through the
					// getInviteTenderDemand chain. On any other status the server's info text is
					// shown and the dialog stays open so the worker can try again.
					if (status.equals("1")) {
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						getInviteTenderDemand();
					} else {
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "请检查您的网络链接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonObjectRequest);
	}

	/**
	 * Holds one demand entry as strings. The parsers store province plus city combined in city,
	 * and baojia ("1" or "0") and fid decide which row widgets are visible.
	 */
	class ListItem {
		private String id;
		private String fid;
		private String userId;
		private String community_name;
		private String add_time;
		private String province;
		private String city;
		private String budget;
		private String userName;
		private String mobile;
		private String needAll;
		private String msg;
		private String baojia;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getCommunity_name() {
			return community_name;
		}

		public void setCommunity_name(String community_name) {
			this.community_name = community_name;
		}

		public String getAdd_time() {
			return add_time;
		}

		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getBudget() {
			return budget;
		}

		public void setBudget(String budget) {
			this.budget = budget;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getNeedAll() {
			return needAll;
		}

		public void setNeedAll(String needAll) {
			this.needAll = needAll;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getBaojia() {
			return baojia;
		}

		public void setBaojia(String baojia) {
			this.baojia = baojia;
		}
	}

	// 创建ListView的数据适配器
	class TenderHallAdapter extends BaseAdapter {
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			// A row view is inflated only when none is offered for reuse, and its widgets are
			// cached in the view's tag so recycled rows skip the findViewById calls.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tender_hall_work_item,
						null);
				listItemView.village_tv = (TextView) convertView.findViewById(R.id.village_tv);
				listItemView.villageName_tv = (TextView) convertView.findViewById(R.id.villageName_tv);
				listItemView.releaseTime_tv = (TextView) convertView.findViewById(R.id.releaseTime_tv);
				listItemView.budget_tv = (TextView) convertView.findViewById(R.id.budget_tv);
				listItemView.houseHolder_tv = (TextView) convertView.findViewById(R.id.houseHolder_tv);
				listItemView.phone_tv = (TextView) convertView.findViewById(R.id.phone_tv);
				listItemView.demand_tv = (TextView) convertView.findViewById(R.id.demand_tv);
				listItemView.remark_tv = (TextView) convertView.findViewById(R.id.remark_tv);
				listItemView.myTender_bt = (Button) convertView.findViewById(R.id.myTender_bt);
				listItemView.showImage = (Button) convertView.findViewById(R.id.showImage);
				listItemView.currentLocation_tv = (TextView) convertView.findViewById(R.id.currentLocation_tv);
				listItemView.isOrNotAloneOrder_tv = (TextView) convertView.findViewById(R.id.isOrNotAloneOrder_tv);
				listItemView.showEmpty_tv = (TextView) convertView.findViewById(R.id.showEmpty_tv);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			listItemView.village_tv.setText(mList.get(position).getCommunity_name());
			// Both the village and villageName views show the community name.
			listItemView.villageName_tv.setText(mList.get(position).getCommunity_name());
			listItemView.releaseTime_tv.setText(mList.get(position).getAdd_time());
			listItemView.currentLocation_tv.setText(mList.get(position).getCity());
			listItemView.budget_tv.setText(mList.get(position).getBudget());
			listItemView.houseHolder_tv.setText(mList.get(position).getUserName());
			listItemView.phone_tv.setText(mList.get(position).getMobile());
			listItemView.demand_tv.setText(mList.get(position).getNeedAll());
			listItemView.remark_tv.setText(mList.get(position).getMsg());

			String baojia = mList.get(position).baojia;
			// "1" hides the tender button and shows showImage, and "0" does the opposite. Any
			// other value sets neither, so a recycled row keeps its previous visibility.
			if (baojia.equals("1")) {
				listItemView.myTender_bt.setVisibility(View.GONE);
				listItemView.showImage.setVisibility(View.VISIBLE);

			} else if (baojia.equals("0")) {
				listItemView.showImage.setVisibility(View.GONE);
				listItemView.myTender_bt.setVisibility(View.VISIBLE);
			}

			// showEmpty_tv is hidden in both branches; only isOrNotAloneOrder_tv depends on
			// whether fid is "0".
			if (mList.get(position).getFid().equals("0")) {
				listItemView.showEmpty_tv.setVisibility(View.GONE);
				listItemView.isOrNotAloneOrder_tv.setVisibility(View.GONE);
			} else {
				listItemView.showEmpty_tv.setVisibility(View.GONE);
				listItemView.isOrNotAloneOrder_tv.setVisibility(View.VISIBLE);
			}

			// The listener is set again on every bind and captures this call's position, so a
			// recycled row always opens the dialog for the item it currently shows.
			listItemView.myTender_bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored in activity fields because submit() reads them later instead of
					// taking parameters.
					id = mList.get(position).getId();
					userId = mList.get(position).getUserId();
					dialog = new Dialog(TenderHallWorkActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// The dialog is shown before its content and window attributes are set, and
					// the widget lookups below depend on that content being set.
					dialog.show();
					dialog.setContentView(R.layout.tender_item);
					Window dialogKindWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = dialogKindWindow.getAttributes();
					// With left-top gravity, x and y are offsets from the screen's top-left
					// corner. On a 1080-pixel-wide display this gives x = 54 and width = 972,
					// leaving a 54-pixel margin on each side, with the dialog 100 pixels from the
					// top.
					dialogKindWindow.setGravity(Gravity.LEFT | Gravity.TOP);
					// 对齐方式，默认是中间对齐
					lp.x = (int) (display.getWidth() * 0.05);
					lp.y = 100;
					lp.height = LayoutParams.WRAP_CONTENT;
					lp.width = (int) (display.getWidth() * 0.9);
					dialogKindWindow.setAttributes(lp);

					dialog.setCanceledOnTouchOutside(true);
					dialog.setCancelable(true);

					// 初始化控件
					price_et = (EditText) dialog.findViewById(R.id.price_et);
					workTime_et = (EditText) dialog.findViewById(R.id.workTime_et);
					linkMan_et = (EditText) dialog.findViewById(R.id.linkMan_et);
					no_et = (EditText) dialog.findViewById(R.id.no_et);
					describe_et = (EditText) dialog.findViewById(R.id.describe_et);

					// Prefilled from getPersonalMessage; both fields stay editable.
					linkMan_et.setText(userName);
					no_et.setText(mobile);

					Button submit = (Button) dialog.findViewById(R.id.submit);
					submit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String price = price_et.getText().toString();
							String workTime = workTime_et.getText().toString();
							// Price and work time are required, while contact, phone and
							// description may be empty. When both required fields are empty, only
							// the missing-price message is shown.
							if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(workTime)) {
								submit();
							} else {
								if (TextUtils.isEmpty(price)) {
									Toast.makeText(getApplicationContext(), "报价不能为空", Toast.LENGTH_SHORT).show();
								} else if (TextUtils.isEmpty(workTime)) {
									Toast.makeText(getApplicationContext(), "工期不能为空", Toast.LENGTH_SHORT).show();
								}
							}
						}

					});

					Button btCancel = (Button) dialog.findViewById(R.id.cancel_bt);
					btCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Cancelling only dismisses the dialog; the stored id and userId stay
							// until the next tender tap.
							dialog.dismiss();
						}
					});

				}
			});
			return convertView;
		}

		/**
		 * Row view holder stored in the row's tag by getView.
		 */
		public final class ListItemView { // 自定义控件集合
			public TextView village_tv, villageName_tv, releaseTime_tv, budget_tv, houseHolder_tv, phone_tv, demand_tv,
					remark_tv, currentLocation_tv, isOrNotAloneOrder_tv, showEmpty_tv;
			public Button myTender_bt, showImage;
		}
	}

	/**
	 * Ends the pull-to-refresh animation. It sleeps one second on a background thread and then
	 * calls onRefreshComplete on the UI thread. An interrupted sleep is ignored, so the refresh
	 * still completes.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			tenderHallLv.onRefreshComplete();
		}
	}
}
