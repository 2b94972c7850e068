/*
 * Shows a paged list of activities fetched as JSON from a server, in a list that can be pulled at
 * either end. onCreate wires the two navigation buttons and the list, then getLastActivitys loads
 * page 0. After that, pulling down calls getActivitys(true) to reload page 0, and pulling up calls
 * getActivitys(false) to append the next page. Both loaders build ListItem rows into the shared
 * mList, which ActivitysAdapter reads for its count and row views, while currentPage tracks the
 * last page asked for. Each pull also starts a FinishRefresh task that closes the refresh
 * indicator after a fixed delay, apart from the request, and tapping a row's image opens the
 * detail screen with that row's id.
 */
package com.example.decorate;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.volleyTool.BitmapCache;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastActivitsActivity extends Activity {

	private ImageView returnHomePageIv;
	private ImageView returnPreviousPageIv;
	private RequestQueue mQueue;
	private PullToRefreshListView pullToRefresh;
	ActivitysAdapter activitysAdapter;
	/**
	 * Backing data for the adapter. The loaders replace it with a new list rather than clearing
	 * it, which works because the adapter reads this field on every call.
	 */
	private ArrayList<ListItem> mList = new ArrayList<ListItem>();
	/**
	 * Collects one pull-up page on its own, so it can be appended to mList in a single step after
	 * parsing.
	 */
	private ArrayList<ListItem> highPullList;
	/**
	 * Reassigned from every newly inflated row in getView, so it holds the view of the last row
	 * created.
	 */
	public TextView showNODateTv;
	/**
	 * Index of the last page requested, starting at 0. A pull-up raises it before the request and
	 * lowers it back when that page is empty or the request fails.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lastactivitys);

		mQueue = MyApplication.get().getRequestQueue();
		activitysAdapter = new ActivitysAdapter();
		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);

		returnHomePageIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LastActivitsActivity.this,
						UserActivity.class);
				startActivity(intent);
			}

		});

		returnPreviousPageIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.lastActivits_lv);
		// 首次载入失败时，下拉刷新的数据也要显示
		pullToRefresh.setAdapter(activitysAdapter);
		// BOTH enables pull-down (refresh from page 0) as well as pull-up (load the next page).
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getActivitys(true);
						// The indicator is closed by a timer, not by the response, so it may close
						// before or after the data arrives.
						new FinishRefresh().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getActivitys(false);
						new FinishRefresh().execute();
					}
				});
		getLastActivitys();
	}

	/**
	 * Loads one page: true resets to page 0 and replaces mList, false advances currentPage and
	 * appends. For example, after pages 0 and 1 are loaded currentPage is 1, so a pull-up requests
	 * page 2; if that page is empty, currentPage returns to 1 and the next pull-up asks for page 2
	 * again.
	 */
	private void getActivitys(final boolean isRefresh) {
		if (isRefresh) {
			currentPage = 0;
		} else {
			currentPage++;
		}

		String url = "http://203.0.113.10/didifree/Home/Activity/ajaxGetActList";
		Map<String, String> param = new HashMap<String, String>();
		param.put("page", String.valueOf(currentPage));

		String updateUrl = Tools.getDoGetUrl(url, param);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {
						// The old rows stay on screen until a response arrives, because mList is
						// swapped only here. After a failed request it keeps its previous
						// contents.
						if (isRefresh) {
							mList = new ArrayList<ListItem>();
						} else {
							highPullList = new ArrayList<ListItem>();
						}

						try {
							JSONArray ja = jo.getJSONArray("info");
							int size = ja.length();
							// An empty info array means there is no more data. On a pull-down this
							// still leaves mList as the fresh empty list, so the list shows no
							// rows.
							if (size != 0) {
								for (int i = 0; i < size; i++) {
									JSONObject sonJo = ja.getJSONObject(i);
									String act_image = sonJo.getString("act_image");
									String act_title = sonJo.getString("act_title");
									String start_time = sonJo.getString("start_time");
									String end_time = sonJo.getString("end_time");
									String id = sonJo.getString("id");
									// Display text is the title followed by the start and end
									// times in parentheses. The image name is joined to the
									// uploads path to form the full image URL.
									String notice = act_title + " " + "(" + start_time + "至" + end_time + ")";
									String completeImage = "http://203.0.113.10/didifree/Uploads/" + act_image;
									ListItem listItem = new ListItem();
									listItem.setActImage(completeImage);
									listItem.setId(id);
									listItem.setNotice(notice);

									if (isRefresh) {
										mList.add(listItem);
									} else {
										highPullList.add(listItem);
									}
								}
								// Appending only after the loop keeps the page in server order and
								// adds it all at once.
								if (!isRefresh) {
									mList.addAll(highPullList);
								}
							} else {
								// 上拉没有数据时页码退回
								if (!isRefresh) {
									currentPage--;
								}
								Toast.makeText(
										getApplicationContext(),
										"已经没有数据了",
										Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							// If an entry fails to parse, a refresh keeps the rows added before it
							// in mList. A pull-up drops the whole page instead, because addAll is
							// never reached.
							e.printStackTrace();
						}
						// Runs after a parse error as well, so the list redraws from whatever
						// mList now holds.
						activitysAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a pull-up rolls the page back; a refresh has already set it to 0.
						if (!isRefresh) {
							currentPage--;
						}
						Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * First load: it requests the current page (0 at creation) and replaces mList. Unlike
	 * getActivitys, it gives no empty-page message and does not adjust currentPage.
	 */
	public void getLastActivitys() {
		String url = "http://203.0.113.10/didifree/Home/Activity/ajaxGetActList";
		Map<String, String> param = new HashMap<String, String>();
		param.put("page", String.valueOf(currentPage));

		String updateUrl = Tools.getDoGetUrl(url, param);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jo) {
						mList = new ArrayList<ListItem>();
						try {
							JSONArray ja = jo.getJSONArray("info");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject sonJo = ja.getJSONObject(i);
								String act_image = sonJo.getString("act_image");
								String act_title = sonJo.getString("act_title");
								String start_time = sonJo.getString("start_time");
								String end_time = sonJo.getString("end_time");
								String id = sonJo.getString("id");
								String notice = act_title + " " + "(" + start_time + "至" + end_time + ")";
								String completeImage = "http://203.0.113.10/didifree/Uploads/" + act_image;
								ListItem listItem = new ListItem();
								listItem.setActImage(completeImage);
								listItem.setId(id);
								listItem.setNotice(notice);
								mList.add(listItem);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Setting the adapter again makes the list rebuild from the newly assigned
						// mList.
						pullToRefresh.setAdapter(activitysAdapter);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * Row data comes from the outer mList field at call time; the item id is simply the position.
	 */
	class ActivitysAdapter extends BaseAdapter {

		public final class ListItemView {
			public NetworkImageView activitysImage;
			public TextView activitysName;
		}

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
			ListItemView listItemView;
			// Row views are recycled; the ListItemView holder is kept in the view's tag so the
			// child lookups happen only once per inflated row.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.lastactivitys_item, null);
				listItemView.activitysImage = (NetworkImageView) convertView
						.findViewById(R.id.activitys_iv);
				listItemView.activitysName = (TextView) convertView
						.findViewById(R.id.activitys_name);
				showNODateTv = (TextView) convertView.findViewById(R.id.showNODate_tv);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			
			String notice = mList.get(position).getNotice();
			String act_image = mList.get(position).actImage;
			listItemView.activitysName.setText(notice);

			// A new ImageLoader with its own BitmapCache is built for each bind. The image is
			// fetched through the shared request queue, and the failure drawable is used if
			// loading fails.
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
			listItemView.activitysImage.setImageUrl(act_image, imageLoader);
			listItemView.activitysImage
					.setErrorImageResId(R.drawable.failed_image);
			
			// A new listener is set on every bind, so a recycled row opens the item it currently
			// shows. The id is read from mList at click time.
			listItemView.activitysImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					String parentId = mList.get(position).getId();
					intent.putExtra("parentId", parentId);
					intent.setClass(LastActivitsActivity.this,
							DetailLastActivitsActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}
	/**
	 * Sleeps 2000 ms off the UI thread, then closes the refresh indicator on the UI thread. An
	 * interrupt simply ends the wait early.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pullToRefresh.onRefreshComplete();
		}
	}
	/**
	 * The loaders here set only id, actImage and notice; the title and time fields stay null.
	 */
	class ListItem {
		private String id;
		private String actImage;
		private String actTitle;
		private String startTime;
		private String endTime;
		private String notice;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getActImage() {
			return actImage;
		}
		public void setActImage(String actImage) {
			this.actImage = actImage;
		}
		public String getActTitle() {
			return actTitle;
		}
		public void setActTitle(String actTitle) {
			this.actTitle = actTitle;
		}
		public String getStartTime() {
			return startTime;
		}
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}
		public String getEndTime() {
			return endTime;
		}
		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
		public String getNotice() {
			return notice;
		}
		public void setNotice(String notice) {
			this.notice = notice;
		}
	}
}
