/*
 * Shows a pull-to-refresh list of workers that is loaded page by page as JSON arrays from a server
 * endpoint through the application's shared Volley queue. Pulling down reloads page 0 and replaces
 * mList, pulling up requests the next page and appends it, and the adapter renders mList into
 * rows. Each of the three header labels opens a list dialog whose choice clears every filter, sets
 * one of sizes, years or level, empties the list and reloads. The filter strings, currentPage and
 * mList are shared state written by the dialogs and by the Volley callbacks and read by the
 * adapter. Tapping a row starts a detail screen with the worker id and the status extra taken from
 * the host Activity's intent.
 */
package com.example.decorate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.volleyTool.BitmapCache;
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
 * Acts as the click listener for the three filter labels, so onClick dispatches on the clicked
 * view id.
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {
	private RequestQueue mQueue;
	/**
	 * Backing data for PersonAdapter; responses replace or extend it and the filter dialogs clear
	 * it in place.
	 */
	private ArrayList<ListItem> mList = new ArrayList<ListItem>();
	/**
	 * Holds only the rows parsed from the latest pull-up page, before they are appended to mList.
	 */
	private ArrayList<ListItem> highPullList;
	/**
	 * Row count of the most recent response.
	 */
	private int size;
	/**
	 * Page number sent by the last refresh or pull-up: 0 after a pull-down, one higher after each
	 * pull-up that returns rows.
	 */
	private int currentPage = 0;
	private PullToRefreshListView personlv;
	PersonAdapter personAdapter;
	private TextView chooseageTv, choosekindTv, choosestarTv;
	/**
	 * Filter values sent with every list request; user_id is sent as uid.
	 */
	private String sizes,years,level,user_id;
	/**
	 * Copied from the Activity intent and handed on unchanged to the detail screen.
	 */
	private String status;
	/**
	 * Default display, whose width and height size and place the three filter dialogs.
	 */
	private Display display;
	private SharedPreferences spUserId;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@SuppressWarnings("deprecation") ViewGroup container,
			Bundle savedInstanceState) {
		// Filters start empty each time the view is created, so the first load is unfiltered.
		sizes = "";
		years = "";
		level = "";
		// getStringExtra returns null when the host intent has no "status" extra, and that null is
		// what later goes to the detail screen.
		status = getActivity().getIntent().getStringExtra("status");
		WindowManager windowManager = getActivity().getWindowManager();
		display = windowManager.getDefaultDisplay();

		// Each request is tagged with this fragment, so onDestroy can cancel exactly this
		// fragment's pending requests.
		mQueue = MyApplication.get().getRequestQueue();
		View view = inflater.inflate(R.layout.personal, null);
		spUserId = getActivity().getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
		// Falls back to an empty uid when no user id was saved under "userId".
		user_id = spUserId.getString("userId", "");
		personlv = (PullToRefreshListView) view.findViewById(R.id.personal_lv);
		// BOTH enables pull-down and pull-up, the two callbacks of the OnRefreshListener2 below.
		personlv.setMode(PullToRefreshBase.Mode.BOTH);
		chooseageTv = (TextView) view.findViewById(R.id.chooseage_tv);
		choosekindTv = (TextView) view.findViewById(R.id.choosekind_tv);
		choosestarTv = (TextView) view.findViewById(R.id.choosestar_tv);
		chooseageTv.setOnClickListener(this);
		choosekindTv.setOnClickListener(this);
		choosestarTv.setOnClickListener(this);
		personlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getRefreshPersonalMessage(true);
				// The refresh indicator is closed by a one-second timer and not by the response,
				// so the list may update before or after the indicator disappears.
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getRefreshPersonalMessage(false);
				new FinishRefresh().execute();
			}
		});
		// The first load goes through getPersonalMessage, which sets up the adapter when it
		// succeeds.
		getPersonalMessage();
		return view;
	}

	@Override
	public void onClick(View v) {
		 // Each label passes true, so a dialog choice reloads through
		 // getRefreshPersonalMessage(true) and currentPage returns to 0.
		 switch (v.getId()) {
		 case R.id.chooseage_tv:
			 chooseWorkAge(true);
			 break;
		 case R.id.choosekind_tv:
			 chooseWorkKind(true);
			 break;
		 case R.id.choosestar_tv:
			 chooseStarLevel(true);
			 break;
		 default:
			 break;
		 }
	}

	/**
	 * Waits about one second on a background thread; onPostExecute then runs on the UI thread,
	 * where the list view may be touched.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupted sleep is only logged; onPostExecute still runs and closes the
				// indicator.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			personlv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the setTag(PersonalFragment.this) calls, so requests still pending do not reach
		// their callbacks once the fragment is destroyed.
		mQueue.cancelAll(this);
	}

	/**
	 * Loads page 0 and builds a new PersonAdapter; getRefreshPersonalMessage builds one too when
	 * this load failed. It leaves currentPage untouched.
	 */
	public void getPersonalMessage() {
		String url = "http://203.0.113.10/didifree/Home/Worker/ajaxGetWorkerList";
		Map<String, String> param = new HashMap<String, String>();
		try {
			// The page is fixed at 0 here; type is always sent as "2".
			param.put("page", "0");
			param.put("type", "2");
			param.put("uid", user_id);
			// Each filter is URL-encoded as UTF-8 before being placed in the map; a blank filter
			// is sent as an empty value.
			param.put("sizes", URLEncoder.encode(sizes,"UTF-8"));
			param.put("years", URLEncoder.encode(years,"UTF-8"));
			param.put("level", URLEncoder.encode(level,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Tools.getDoGetUrl combines the base url with the parameter map to form the GET url.
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray ja) {
						// A fresh list replaces the old one; the adapter created below reads this
						// new list.
						mList = new ArrayList<ListItem>();
						size = ja.length();
						// Each row is parsed in its own try, so a row missing any of the ten keys
						// throws JSONException from getString, is logged and skipped while the
						// other rows are still added.
						for (int i = 0; i < size; i++) {
							try {
								JSONObject jo = ja.getJSONObject(i);
								String realname = jo.getString("realname");
								String work_life = jo.getString("work_life");
								String type = jo.getString("type");
								String level = jo.getString("level");
								String is_real = jo.getString("is_real");
								String is_recommend = jo
										.getString("is_recommend");
								String is_security = jo
										.getString("is_security");
								String is_discout = jo.getString("is_discout");
								String head_image = jo.getString("head_image");
								String id = jo.getString("id");
								// The avatar url is the uploads prefix followed by the head_image
								// value, e.g. a value "a.png" becomes the prefix plus "a.png".
								String completeImage = "http://203.0.113.10/didifree/Uploads/"
										+ head_image;
								ListItem item = new ListItem();
								item.setHeadImage(completeImage);
								item.setId(id);
								item.setIsDiscout(is_discout);
								item.setIsReal(is_real);
								item.setIsRecommend(is_recommend);
								item.setIsSecurity(is_security);
								item.setLevel(level);
								item.setRealName(realname);
								item.setType(type);
								item.setWorkLife(work_life);
								mList.add(item);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// A new adapter is created and attached on every successful load here; it
						// reads mList directly, so nothing is copied into it.
						personAdapter = new PersonAdapter();
						personlv.setAdapter(personAdapter);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only a toast is shown; if this was the first load,
						// personAdapter stays null until a later refresh creates it.
						Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					}
				});
		jsonArrayRequest.setTag(PersonalFragment.this);
		mQueue.add(jsonArrayRequest);
	}

	/**
	 * true restarts at page 0 and replaces mList; false advances currentPage and appends. The page
	 * number advances before the request is sent and goes back when the request fails or the page
	 * is empty, so a later pull-up asks for that page again.
	 */
	public void getRefreshPersonalMessage(final boolean isRefresh) {
		// The page changes before the request is sent, so the request url already carries the new
		// page number.
		if (isRefresh) {
			currentPage = 0;
		}else {
			currentPage ++;
		}
		String url = "http://203.0.113.10/didifree/Home/Worker/ajaxGetWorkerList";
		Map<String, String> param = new HashMap<String, String>();
		try {
			param.put("page", String.valueOf(currentPage));
			param.put("type", "2");
			param.put("uid", user_id);
			param.put("sizes", URLEncoder.encode(sizes,"UTF-8"));
			param.put("years", URLEncoder.encode(years,"UTF-8"));
			param.put("level", URLEncoder.encode(level,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String updateUrl = Tools.getDoGetUrl(url, param);
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray ja) {
						// A refresh starts mList over, while a pull-up gathers its rows in a new
						// highPullList so mList keeps the earlier pages until the append.
						if (isRefresh) {
							mList = new ArrayList<ListItem>();
						}else {
							highPullList = new ArrayList<ListItem>();
						}
						size = ja.length();
						// On an empty page the toast is shown and a pull-up's page number goes
						// back, so the next pull-up asks for the same page again.
						if (size == 0) {
							if (!isRefresh) {
								currentPage--;
							}
							Toast.makeText(getActivity(), "已经没有数据了", Toast.LENGTH_SHORT).show();
						}else{
						// Example: a pull-up for page 2 returning ten rows, one of them missing
						// "level", adds nine items to highPullList.
						for (int i = 0; i < size; i++) {
							try {
								JSONObject jo = ja.getJSONObject(i);
								String realname = jo.getString("realname");
								String work_life = jo.getString("work_life");
								String type = jo.getString("type");
								String level = jo.getString("level");
								String is_real = jo.getString("is_real");
								String is_recommend = jo
										.getString("is_recommend");
								String is_security = jo
										.getString("is_security");
								String is_discout = jo.getString("is_discout");
								String head_image = jo.getString("head_image");
								String id = jo.getString("id");
								String completeImage = "http://203.0.113.10/didifree/Uploads/"
										+ head_image;
								ListItem item = new ListItem();
								item.setHeadImage(completeImage);
								item.setId(id);
								item.setIsDiscout(is_discout);
								item.setIsReal(is_real);
								item.setIsRecommend(is_recommend);
								item.setIsSecurity(is_security);
								item.setLevel(level);
								item.setRealName(realname);
								item.setType(type);
								item.setWorkLife(work_life);
								if (isRefresh) {
									mList.add(item);
								} else {
									highPullList.add(item);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Appending after the loop adds only the rows that parsed, in response
						// order, after the earlier pages.
						if (!isRefresh) {
							mList.addAll(highPullList);
						}
					}
						// PersonAdapter reads the mList field on every call, so a replaced list is
						// seen once this runs, an empty one too. It is made here when the first
						// load failed.
						if (personAdapter == null) {
							personAdapter = new PersonAdapter();
							personlv.setAdapter(personAdapter);
						}
						personAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Example: with currentPage 1, a pull-up sets it to 2, the request fails
						// and it returns to 1, so the next pull-up asks for page 2 again; a failed
						// refresh keeps page 0.
						if (!isRefresh) {
							currentPage--;
						}
						Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					}
				});
		jsonArrayRequest.setTag(PersonalFragment.this);
		mQueue.add(jsonArrayRequest);
	}

	/**
	 * Reads the enclosing fragment's mList on every call, so positions index straight into
	 * whatever list the field holds now, and item ids are simply positions.
	 */
	class PersonAdapter extends BaseAdapter {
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
			ListItemView listItemView ;
			// A recycled row reuses the child views cached in its tag; only a new row is inflated
			// and looked up.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.personal_item, null);
				listItemView.personImage = (NetworkImageView) convertView
						.findViewById(R.id.person_iv);
				listItemView.personName = (TextView) convertView
						.findViewById(R.id.name);
				listItemView.ageValue = (TextView) convertView
						.findViewById(R.id.age_value);
				listItemView.kindValue = (TextView) convertView
						.findViewById(R.id.kind_value);
				listItemView.s_iv = (ImageView) convertView
						.findViewById(R.id.s_iv);
				listItemView.j_iv = (ImageView) convertView
						.findViewById(R.id.j_iv);
				listItemView.b_iv = (ImageView) convertView
						.findViewById(R.id.b_iv);
				listItemView.z_iv = (ImageView) convertView
						.findViewById(R.id.z_iv);
				listItemView.star_one = (ImageView) convertView
						.findViewById(R.id.star_one);
				listItemView.star_two = (ImageView) convertView
						.findViewById(R.id.star_two);
				listItemView.star_three = (ImageView) convertView
						.findViewById(R.id.star_three);
				listItemView.star_four = (ImageView) convertView
						.findViewById(R.id.star_four);
				listItemView.star_five = (ImageView) convertView
						.findViewById(R.id.star_five);
				listItemView.ll_contain = (LinearLayout) convertView
						.findViewById(R.id.ll_contain);
				convertView.setTag(listItemView);
			}else{
				listItemView = (ListItemView) convertView.getTag();
			}
			
			// A level of "0" to "5" shows that many stars from the left and hides the rest; no
			// other value has a branch, so no star visibility is set for it.
			String level = mList.get(position).getLevel();
			if (level.equals("0")) {
				listItemView.star_one.setVisibility(View.GONE);
				listItemView.star_two.setVisibility(View.GONE);
				listItemView.star_three.setVisibility(View.GONE);
				listItemView.star_four.setVisibility(View.GONE);
				listItemView.star_five.setVisibility(View.GONE);
			} else if (level.equals("1")) {
				listItemView.star_one.setVisibility(View.VISIBLE);
				listItemView.star_two.setVisibility(View.GONE);
				listItemView.star_three.setVisibility(View.GONE);
				listItemView.star_four.setVisibility(View.GONE);
				listItemView.star_five.setVisibility(View.GONE);
			} else if (level.equals("2")) {
				listItemView.star_one.setVisibility(View.VISIBLE);
				listItemView.star_two.setVisibility(View.VISIBLE);
				listItemView.star_three.setVisibility(View.GONE);
				listItemView.star_four.setVisibility(View.GONE);
				listItemView.star_five.setVisibility(View.GONE);
			} else if (level.equals("3")) {
				listItemView.star_one.setVisibility(View.VISIBLE);
				listItemView.star_two.setVisibility(View.VISIBLE);
				listItemView.star_three.setVisibility(View.VISIBLE);
				listItemView.star_four.setVisibility(View.GONE);
				listItemView.star_five.setVisibility(View.GONE);
			} else if (level.equals("4")) {
				listItemView.star_one.setVisibility(View.VISIBLE);
				listItemView.star_two.setVisibility(View.VISIBLE);
				listItemView.star_three.setVisibility(View.VISIBLE);
				listItemView.star_four.setVisibility(View.VISIBLE);
				listItemView.star_five.setVisibility(View.GONE);
			} else if (level.equals("5")) {
				listItemView.star_one.setVisibility(View.VISIBLE);
				listItemView.star_two.setVisibility(View.VISIBLE);
				listItemView.star_three.setVisibility(View.VISIBLE);
				listItemView.star_four.setVisibility(View.VISIBLE);
				listItemView.star_five.setVisibility(View.VISIBLE);
			}

			String is_real = mList.get(position).getIsReal();
			String is_recommend = mList.get(position).getIsRecommend();
			String is_security = mList.get(position).getIsSecurity();
			String is_discout = mList.get(position).getIsDiscout();
			// Each flag equal to "1" shows its badge drawable; any other value clears the
			// background and hides the view, so a recycled row drops a badge it showed before.
			if (is_real.equals("1")) {
				listItemView.s_iv.setBackgroundResource(R.drawable.s);
				listItemView.s_iv.setVisibility(View.VISIBLE);
			} else {
				listItemView.s_iv.setBackgroundResource(0);
				listItemView.s_iv.setVisibility(View.GONE);
			}
			if (is_recommend.equals("1")) {
				listItemView.j_iv.setBackgroundResource(R.drawable.j);
				listItemView.j_iv.setVisibility(View.VISIBLE);
			} else {
				listItemView.j_iv.setBackgroundResource(0);
				listItemView.j_iv.setVisibility(View.GONE);
			}
			if (is_security.equals("1")) {
				listItemView.b_iv.setBackgroundResource(R.drawable.b);
				listItemView.b_iv.setVisibility(View.VISIBLE);
			} else {
				listItemView.b_iv.setBackgroundResource(0);
				listItemView.b_iv.setVisibility(View.GONE);
			}
			if (is_discout.equals("1")) {
				listItemView.z_iv.setBackgroundResource(R.drawable.z);
				listItemView.z_iv.setVisibility(View.VISIBLE);
			} else {
				listItemView.z_iv.setBackgroundResource(0);
				listItemView.z_iv.setVisibility(View.GONE);
			}
			// Name, work_life and type are shown as the raw strings from the response.
			listItemView.personName.setText(mList.get(position).getRealName());
			listItemView.ageValue.setText(mList.get(position).getWorkLife());
			listItemView.kindValue.setText(mList.get(position).getType());

			String headImage = mList.get(position).getHeadImage();
			// A new ImageLoader with a new BitmapCache is built for every bound row, on the shared
			// request queue.
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
			listItemView.personImage.setImageUrl(headImage, imageLoader);
			// The error drawable is shown when the avatar url cannot be loaded.
			listItemView.personImage.setErrorImageResId(R.drawable.defultworker);
			
			// The listener is set again on every bind, so a recycled row opens the worker at its
			// current position; the id is read from mList at click time.
			listItemView.ll_contain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String id = mList.get(position).getId();
					Intent intent = new Intent();
					intent.putExtra("status",status);
					intent.putExtra("id", id);
					// Starts DetailProInfoFragment as an activity, with the worker id and status
					// as extras.
					intent.setClass(getActivity(),DetailProInfoFragment.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * View holder kept in each row's tag so getView skips findViewById on recycled rows.
		 */
		public final class ListItemView {
			public NetworkImageView personImage;
			public TextView personName;
			public TextView ageValue;
			public TextView kindValue;
			public ImageView s_iv;
			public ImageView j_iv;
			public ImageView b_iv;
			public ImageView z_iv;
			public ImageView star_one;
			public ImageView star_two;
			public ImageView star_three;
			public ImageView star_four;
			public ImageView star_five;
			public LinearLayout ll_contain;
		}
	}

	/**
	 * One worker row; every value is the string read from the response, and the four flags count
	 * as set only when equal to "1".
	 */
	class ListItem {
		private String id;
		private String realName;
		private String workLife;
		private String type;
		private String level;
		private String headImage;
		private String isReal;
		private String isRecommend;
		private String isSecurity;
		private String isDiscout;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getWorkLife() {
			return workLife;
		}

		public void setWorkLife(String workLife) {
			this.workLife = workLife;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getHeadImage() {
			return headImage;
		}

		public void setHeadImage(String headImage) {
			this.headImage = headImage;
		}

		public String getIsReal() {
			return isReal;
		}

		public void setIsReal(String isReal) {
			this.isReal = isReal;
		}

		public String getIsRecommend() {
			return isRecommend;
		}

		public void setIsRecommend(String isRecommend) {
			this.isRecommend = isRecommend;
		}

		public String getIsSecurity() {
			return isSecurity;
		}

		public void setIsSecurity(String isSecurity) {
			this.isSecurity = isSecurity;
		}

		public String getIsDiscout() {
			return isDiscout;
		}

		public void setIsDiscout(String isDiscout) {
			this.isDiscout = isDiscout;
		}
	}

	/**
	 * Shows the work-age list; a choice sets years to the label's first character, e.g. "6年以上"
	 * gives "6" and "1年" gives "1".
	 */
	public void chooseWorkAge(final boolean isRefresh) {
		final String[] ages = new String[] { "6年以上", "5年", "4年", "3年", "2年", "1年" };
		Dialog ageDialog = new AlertDialog.Builder(getActivity())
				.setTitle("选择工龄")
				.setItems(ages, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// All three filters are cleared first, so the dialogs never combine
						// filters; the latest choice is the only one sent.
						sizes = "";
						years = "";
						level = "";
						String year = ages[which];
						years = year.substring(0, 1);
						// The list is emptied at once, before the new request returns, and the
						// adapter, once there is one, is told.
						mList.clear();
						if (personAdapter != null) {
							personAdapter.notifyDataSetChanged();
						}
						// True reloads with currentPage reset to 0; false uses getPersonalMessage,
						// which builds a new adapter and leaves currentPage as it was.
						if (isRefresh) {
							getRefreshPersonalMessage(true);
						}else {
							getPersonalMessage();
						}
					}
				}).create();
		// The dialog is shown first, then its window attributes are read, changed and written
		// back.
		ageDialog.show();
		Window dialogAgeWindow  = ageDialog.getWindow();
		WindowManager.LayoutParams lpAge = dialogAgeWindow.getAttributes();
		
		// 对话框靠左上角显示，并按屏幕比例设置位置和大小
		dialogAgeWindow.setGravity(Gravity.LEFT|Gravity.TOP);
		// Example on a 1080x1920 display: x is 54, y is 100, width is 972 and height is 1152.
		lpAge.x = (int) (display.getWidth()*0.05);
		lpAge.y = 100;
		lpAge.height = (int) (display.getHeight()*0.6);
		lpAge.width = (int) (display.getWidth()*0.9);
		dialogAgeWindow.setAttributes(lpAge);
		// The dialog closes on an outside touch or the back key, leaving the filters and the list
		// unchanged.
		ageDialog.setCanceledOnTouchOutside(true);
		ageDialog.setCancelable(true);
	}

	/**
	 * Shows the work-kind list; unlike the other dialogs, the whole chosen label goes into sizes
	 * unchanged.
	 */
	public void chooseWorkKind(final boolean isRefresh) {
		final String[] kinds = new String[] { "工长", "油漆工", "水电工", "木工", "泥瓦工",
				"大白工", "力工", "维修工", "设计师", "其它" };
		Dialog kindDialog = new AlertDialog.Builder(getActivity())
				.setTitle("选择工种")
				.setItems(kinds, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sizes = "";
						years = "";
						level = "";
						// Only sizes ends up set, since years and level were just cleared.
						sizes = kinds[which];
						mList.clear();
						if (personAdapter != null) {
							personAdapter.notifyDataSetChanged();
						}
						if (isRefresh) {
							getRefreshPersonalMessage(true);
						}else {
							getPersonalMessage();
						}
					}
				}).create();
		kindDialog.show();
		Window dialogKindWindow  = kindDialog.getWindow();
		
		WindowManager.LayoutParams lp = dialogKindWindow.getAttributes();
		// 对话框靠左上角显示，并按屏幕比例设置位置和大小
		dialogKindWindow.setGravity(Gravity.LEFT|Gravity.TOP);
		lp.x = (int) (display.getWidth()*0.05);
		lp.y = 100;
		lp.height = (int) (display.getHeight()*0.6);
		lp.width = (int) (display.getWidth()*0.9);
		dialogKindWindow.setAttributes(lp);
		kindDialog.setCanceledOnTouchOutside(true);
		kindDialog.setCancelable(true);
	}

	/**
	 * Shows the star-level list; a choice sets level to the label's first character, e.g. "5星"
	 * gives "5" and "1星" gives "1".
	 */
	public void chooseStarLevel(final boolean isRefresh) {
		final String[] stars = new String[] { "5星", "4星", "3星", "2星", "1星" };
		Dialog starDialog = new AlertDialog.Builder(getActivity())
				.setTitle("选择星级")
				.setItems(stars, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sizes = "";
						years = "";
						level = "";
						String levels = stars[which];
						// This level is the request filter; the adapter's level is the one read
						// from each worker row.
						level = levels.substring(0, 1);
						mList.clear();
						if (personAdapter != null) {
							personAdapter.notifyDataSetChanged();
						}
						if (isRefresh) {
							getRefreshPersonalMessage(true);
						}else {
							getPersonalMessage();
						}
					}
				}).create();
		// Placed and sized like the other two dialogs, by the same screen fractions.
		starDialog.show();
		Window dialogStarWindow  = starDialog.getWindow();
		
		WindowManager.LayoutParams lpStar = dialogStarWindow.getAttributes();
		// 对话框靠左上角显示，并按屏幕比例设置位置和大小
		dialogStarWindow.setGravity(Gravity.LEFT|Gravity.TOP);
		lpStar.x = (int) (display.getWidth()*0.05);
		lpStar.y = 100;
		lpStar.height = (int) (display.getHeight()*0.6);
		lpStar.width = (int) (display.getWidth()*0.9);
		dialogStarWindow.setAttributes(lpStar);
		starDialog.setCanceledOnTouchOutside(true);
		starDialog.setCancelable(true);
	}
}
