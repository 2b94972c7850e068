/*
 * Shows a pull-to-refresh grid of product categories loaded page by page from the server.
 * getMessage loads the current page once at start and attaches the adapter. Pulling down calls
 * getProduct(true) to reload page 0 and replace mList, and pulling up calls getProduct(false) to
 * fetch the next page and append it. Each response flattens every top-level element's "childs_cat"
 * array into ListItem entries. The adapter reads the outer mList field on every call, so swapping
 * the list and calling notifyDataSetChanged is enough to redraw. Tapping an image opens
 * DetailStoreHouseActivity with that item's id.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caltarel.volleyTool.BitmapCache;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreHouseActivity extends Activity {

	private ImageView returnHomePageIv;
	private ImageView returnPreviousPageIv;

	private PullToRefreshGridView gridview;
	private RequestQueue mQueue;
	private StoreHouseAdapter storeHouseAdapter;

	/**
	 * Backing list read by the adapter. It is replaced rather than cleared on reload, which works
	 * because the adapter keeps no reference of its own.
	 */
	private ArrayList<ListItem> mList = new ArrayList<ListItem>();
	/**
	 * Holds one pulled-up page, built in full before it is appended to mList.
	 */
	private ArrayList<ListItem> highPullList;
	/**
	 * Index of the last page requested. It starts at 0, which getMessage loads first.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_house);

		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);

		mQueue = MyApplication.get().getRequestQueue();

		returnHomePageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(StoreHouseActivity.this, UserActivity.class);
				startActivity(intent);
			}
		});

		returnPreviousPageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		gridview = (PullToRefreshGridView) findViewById(R.id.gridview);
		// BOTH enables the pull-down and pull-up gestures, which go to the two callbacks below.
		gridview.setMode(PullToRefreshBase.Mode.BOTH);

		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				getProduct(true);
				// A fixed two-second timer stops the spinner, not the network response, so the
				// spinner can close before or after the data arrives.
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				getProduct(false);
				new FinishRefresh().execute();
			}
		});
		// Initial load. The adapter is first attached when this request succeeds, so until then
		// the grid is empty.
		getMessage();
	}

	private void getProduct(final boolean isRefresh) {
		// A refresh restarts at page 0, while loading more advances by one before the request. For
		// example, after page 1 has loaded, a pull-up requests page 2.
		if (isRefresh) {
			currentPage = 0;
		} else {
			currentPage = currentPage + 1;
		}

		String url = "http://203.0.113.10/didifree/Home/Product/ajaxGetProList";
		Map userCheckMap = new HashMap<String, String>();
		userCheckMap.put("page", String.valueOf(currentPage));
		String updateUrl = Tools.getDoGetUrl(url, userCheckMap);
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray ja) {
						// The new lists are created only when a response arrives, so a failed
						// request leaves the shown items untouched.
						if (isRefresh) {
							mList = new ArrayList<ListItem>();
						} else {
							highPullList = new ArrayList<ListItem>();
						}

						int size = ja.length();
						// An empty array means there is no more data. For a pull-up the page
						// counter steps back: after requesting page 3 and getting nothing it
						// returns to 2, and the next pull-up asks for 3 again. For a refresh,
						// mList has already been replaced by an empty list, so the grid clears.
						if (size == 0) {
							// 上拉没有数据时页码退回
							if (!isRefresh) {
								currentPage--;
							}
							Toast.makeText(
									StoreHouseActivity.this
											.getApplicationContext(),
									"已经没有数据了", Toast.LENGTH_SHORT).show();
						} else {
							for (int i = 0; i < ja.length(); i++) {
								JSONArray sonJa;
								try {
									// A missing key skips the rest of that top-level element, but
									// the outer loop continues with the next one.
									sonJa = ja.getJSONObject(i).getJSONArray(
											"childs_cat");
									for (int j = 0; j < sonJa.length(); j++) {
										JSONObject sonJo = sonJa.getJSONObject(j);
										String img = sonJo.getString("img_src");
										String name = sonJo.getString("cat_name");
										String parentId = sonJo.getString("id");
										// img_src is a path under the server's upload folder, so
										// it is prefixed to form the full URL that
										// NetworkImageView loads.
										String completeImage = "http://203.0.113.10/didifree/Uploads/"
												+ img;
										ListItem item = new ListItem();
										item.setImage(completeImage);
										item.setName(name);
										item.setId(parentId);
										if (isRefresh) {
											mList.add(item);
										} else {
											highPullList.add(item);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Pulled-up items go after the existing ones, so earlier pages keep
							// their positions.
							if (!isRefresh) {
								mList.addAll(highPullList);
							}
						}
						// 首次载入失败时还没有适配器
						if (storeHouseAdapter == null) {
							storeHouseAdapter = new StoreHouseAdapter();
							gridview.setAdapter(storeHouseAdapter);
						}
						storeHouseAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed pull-up undoes the increment so the same page is requested next
						// time.
						if (!isRefresh) {
							currentPage--;
						}
						Toast.makeText(
								StoreHouseActivity.this.getApplicationContext(),
								"请检查您的网络连接", Toast.LENGTH_SHORT).show();
					}
				});
		// The tag lets onDestroy cancel this request with cancelAll(this).
		jsonArrayRequest.setTag(StoreHouseActivity.this);
		mQueue.add(jsonArrayRequest);
	}

	public void getMessage() {
		String url = "http://203.0.113.10/didifree/Home/Product/ajaxGetProList";
		Map userCheckMap = new HashMap<String, String>();
		// Reads currentPage without changing it, so at startup this requests page 0.
		userCheckMap.put("page", String.valueOf(currentPage));
		String updateUrl = Tools.getDoGetUrl(url, userCheckMap);
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray ja) {
						mList = new ArrayList<ListItem>();
						for (int i = 0; i < ja.length(); i++) {
							JSONArray sonJa;
							try {
								sonJa = ja.getJSONObject(i).getJSONArray(
										"childs_cat");
								for (int j = 0; j < sonJa.length(); j++) {
									JSONObject sonJo = sonJa.getJSONObject(j);
									String img = sonJo.getString("img_src");
									String name = sonJo.getString("cat_name");
									String parentId = sonJo.getString("id");
									String completeImage = "http://203.0.113.10/didifree/Uploads/"
											+ img;
									ListItem item = new ListItem();
									item.setImage(completeImage);
									item.setName(name);
									item.setId(parentId);
									mList.add(item);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Each successful call attaches a new adapter instead of notifying the
						// existing one.
						storeHouseAdapter = new StoreHouseAdapter();
						gridview.setAdapter(storeHouseAdapter);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								StoreHouseActivity.this.getApplicationContext(),
								"请检查您的网络连接", Toast.LENGTH_SHORT).show();
					}
				});
		jsonArrayRequest.setTag(StoreHouseActivity.this);
		mQueue.add(jsonArrayRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this activity, so none of their listeners run after
		// the screen is destroyed.
		mQueue.cancelAll(this);
	}

	class StoreHouseAdapter extends BaseAdapter {// 填充GridView子控件的适配器。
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
			// A new row is inflated once and its child views are stored in a ListItemView tag;
			// recycled rows reuse the tag instead of calling findViewById again.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.store_house_item, null);

				listItemView.floorImage = (NetworkImageView) convertView
						.findViewById(R.id.image_item);
				listItemView.floorName = (TextView) convertView.findViewById(R.id.text_item);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			String img = mList.get(position).getImage();
			String name = mList.get(position).getName();
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
			// Setting a URL on a recycled NetworkImageView replaces the image request of the item
			// it showed before, and failed_image appears if loading fails.
			listItemView.floorImage.setImageUrl(img, imageLoader);
			listItemView.floorImage.setErrorImageResId(R.drawable.failed_image);
			listItemView.floorName.setText(name);
			// A new listener is set on every bind, so a recycled row opens the item at its current
			// position. The id is read from mList at tap time.
			listItemView.floorImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					String parentId = mList.get(position).getId();
					intent.putExtra("parentId", parentId);
					intent.setClass(StoreHouseActivity.this,
							DetailStoreHouseActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		public final class ListItemView {
			public NetworkImageView floorImage;
			public TextView floorName;
		}
	}

	class StoreAdapter extends BaseAdapter {// 填充GridView子控件的适配器。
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
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.store_house_item, null);

				listItemView.floorImage = (NetworkImageView) convertView
						.findViewById(R.id.image_item);
				listItemView.floorName = (TextView) convertView.findViewById(R.id.text_item);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			String img = mList.get(position).getImage();
			String name = mList.get(position).getName();
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
			listItemView.floorImage.setImageUrl(img, imageLoader);
			listItemView.floorImage.setErrorImageResId(R.drawable.failed_image);
			listItemView.floorName.setText(name);
			listItemView.floorImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					String parentId = mList.get(position).getId();
					intent.putExtra("parentId", parentId);
					intent.setClass(StoreHouseActivity.this,
							DetailStoreHouseActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		public final class ListItemView {
			public NetworkImageView floorImage;
			public TextView floorName;
		}
	}

	/**
	 * Sleeps two seconds on a background thread, then ends the refresh animation on the main
	 * thread.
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
			gridview.onRefreshComplete();
		}
	}

	/**
	 * One grid cell holding the full image URL, the category name and the id passed on as
	 * "parentId".
	 */
	class ListItem {
		private String image;
		private String name;
		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
