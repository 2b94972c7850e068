/*
 * Loads the entries for the id passed in the launching Intent and shows each as a picture with a
 * title in a GridView. onCreate reads the id, routes both header images to onClick and calls
 * getDocumentDetail. getDocumentDetail requests a JSON array through the app-wide Volley queue,
 * turns each object into a ListItem with a full image URL and attaches a new
 * DocumentDetailAdapter. The adapter binds mList entries to recycled grid cells and loads each
 * image over the network.
 */
package com.example.decorate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.caltarel.volleyTool.BitmapCache;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentDetailActivity extends Activity implements OnClickListener {

	private ImageView returnHomePageIv, returnPreviousPageIv;
	private GridView documentGridview;

	private RequestQueue mQueue;
	/**
	 * Null until the first successful response; the adapter is created only after this list is
	 * filled.
	 */
	private ArrayList<ListItem> mList;
	private DocumentDetailAdapter documentDetailAdapter;

	/**
	 * Id from the Intent extra "id"; null if the extra is absent, and it is then sent in the query
	 * map as is.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_detail);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		mQueue = MyApplication.get().getRequestQueue();

		documentGridview = (GridView) findViewById(R.id.documentGridview);

		this.returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		this.returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);

		this.returnHomePageIv.setOnClickListener(this);
		this.returnPreviousPageIv.setOnClickListener(this);
		
		getDocumentDetail();
	}

	@Override
	public void onClick(View v) {
		// Both header images share this handler and are told apart by view id; the home image
		// opens UserActivity, the back image finishes this screen.
		switch (v.getId()) {
		case R.id.returnHomePage_iv:
			Intent intent = new Intent();
			intent.setClass(this, UserActivity.class);
			startActivity(intent);
			break;
		case R.id.returnPreviousPage_iv:
			finish();
			break;
		default:
			break;
		}
	}

	public void getDocumentDetail() {

		String url = "http://203.0.113.10/didifree/Home/Worker/ajaxDetail";

		Map<String, String> param = new HashMap<String, String>();
		param.put("id", id);

		final String updateUrl = Tools.getDoGetUrl(url, param);

		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray array) {
						// A new list replaces any earlier one, so a repeated response does not add
						// duplicate cells.
						mList = new ArrayList<DocumentDetailActivity.ListItem>();
						for (int i = 0; i < array.length(); i++) {
							try {
								// A missing entry, image_src or title throws JSONException and the
								// catch skips only that item, so the grid shows the entries that
								// parsed.
								JSONObject jsonObject = array.getJSONObject(i);
								String image = jsonObject
										.getString("image_src");
								String title = jsonObject.getString("title");

								// The server sends a relative file name; the uploads path prefix
								// makes it the full URL handed to NetworkImageView.
								String completeImage = "http://203.0.113.10/didifree/Uploads/"
										+ image;

								ListItem listItem = new ListItem();
								listItem.setImage(completeImage);
								listItem.setName(title);

								mList.add(listItem);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// 创建自定义适配器
						documentDetailAdapter = new DocumentDetailAdapter();
						// 给GridView设置适配器
						documentGridview.setAdapter(documentDetailAdapter);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {

						// 当volley请求出错时的提醒
						Toast.makeText(getApplicationContext(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		// 将请求加入全局队列中
		mQueue.add(jsonArrayRequest);
	}

	// 自定义文件数据适配器
	class DocumentDetailAdapter extends BaseAdapter {

		/**
		 * Reads mList directly, so it needs mList to be non-null, which holds because the adapter
		 * is made only in onResponse.
		 */
		@Override
		public int getCount() {
			// 返回数据的个数
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Entries have no stable id of their own, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DocumentDetailAdapter.ListItemView listitemView = null;
			// A cell is inflated only when the GridView has no recycled view; reused cells get
			// their views back from the tag instead of repeating findViewById.
			if (convertView == null) {

				listitemView = new ListItemView();

				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.document_detail_item, null);

				listitemView.floorImage = (NetworkImageView) convertView
						.findViewById(R.id.image_item);

				listitemView.floorName = (TextView) convertView
						.findViewById(R.id.text_item);

				convertView.setTag(listitemView);
			} else {
				listitemView = (ListItemView) convertView.getTag();
			}

			String image = mList.get(position).getImage();
			String name = mList.get(position).getName();
			
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
			
			// Giving a recycled cell a new URL replaces its earlier load, so it does not keep the
			// previous entry's image.
			listitemView.floorImage.setImageUrl(image, imageLoader);
			// 设置加载失败时的图片
			listitemView.floorImage.setErrorImageResId(R.drawable.failed_image);
			
			listitemView.floorName.setText(name);
			
			return convertView;
		}
		
		//自定义控件集合
		public final class ListItemView {
			public NetworkImageView floorImage;
			public TextView floorName;
		}
		
	}

	// 数据文件对象
	class ListItem {
		/**
		 * Holds the full image URL built in onResponse, not the raw image_src value.
		 */
		private String image;
		private String name;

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
