/*
 * Fetches a list of entries for the "id" passed to the host activity and shows each one in a
 * ListView row with a remote image, a name and a description. onCreateView starts the request. The
 * Volley response callback rebuilds mList and only then attaches a fresh DocumentAdapter, whose
 * methods all read mList. Tapping a row's image opens DocumentDetailActivity with that entry's
 * p_id. The request is tagged with the fragment so that onDestroy can cancel it.
 */
package com.example.decorate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.caltarel.util.Utility;
import com.caltarel.volleyTool.BitmapCache;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentFragment extends Fragment {
	private ListView document_lv;
	/**
	 * Stays null until the first successful response. DocumentAdapter is created only after the
	 * list is filled, so the adapter never sees a null list.
	 */
	private ArrayList<ListItem> mList;
	private RequestQueue mQueue;
	private DocumentAdapter documentAdapter;
	/**
	 * Taken from the host activity's intent rather than from fragment arguments, and sent as the
	 * "id" query parameter.
	 */
	private String id;
	/**
	 * The view is inflated without a parent, and the fetch starts here, so every newly created
	 * view triggers a new request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.document, null);
		document_lv = (ListView) view.findViewById(R.id.document_lv);
		mQueue = MyApplication.get().getRequestQueue();
		id = getActivity().getIntent().getStringExtra("id");
		getDocumentMessage();
		return view;
		
	}
	public void getDocumentMessage() {
		String url="http://203.0.113.10/app/Home/Worker/ajaxCase";
		Map<String, String> param =new HashMap<String, String>();
		param.put("id", id);
		// Tools.getDoGetUrl folds param into the URL as a GET query, so the request carries no
		// body.
		String updateUrl = Tools.getDoGetUrl(url,param);
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray ja) {
						// Each response builds a new list that replaces the earlier one instead of
						// appending to it.
						mList = new ArrayList<DocumentFragment.ListItem>();
						for (int i = 0; i < ja.length(); i++) {
							// The try sits inside the loop, so an element missing any of the four
							// keys is logged and skipped while the other elements are kept.
							try {
								JSONObject jo = ja.getJSONObject(i);
								String content = jo.getString("content");
								String image_src = jo.getString("image_src");
								String shequ_name = jo.getString("shequ_name");
								// This local shadows the field id. It holds the entry's own p_id,
								// used later for the detail screen, not the id that was queried.
								String id = jo.getString("p_id");
								// image_src is a relative name, so prefixing the uploads path
								// gives the full URL for the NetworkImageView. For example,
								// "a.jpg" becomes ".../app/Uploads/a.jpg".
								String completeImage="http://203.0.113.10/app/Uploads/" +image_src;
								ListItem item = new ListItem();
								item.setId(id);
								item.setContent(content);
								item.setImage(completeImage);
								item.setName(shequ_name);
								mList.add(item);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						documentAdapter = new DocumentAdapter();
						document_lv.setAdapter(documentAdapter);
						documentAdapter.notifyDataSetChanged();
						// Called only after the adapter is attached and filled, so the helper
						// works on the rows just produced.
						Utility.setListViewHeightBasedOnChildren(document_lv);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On any Volley error the list keeps whatever it showed before, and only a
						// network-check toast appears.
						Toast.makeText(getActivity(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
					}
				});
		// Tagging with the fragment lets cancelAll(this) in onDestroy find and drop this request,
		// so no callback touches the list or getActivity() after the fragment is gone.
		jsonArrayRequest.setTag(DocumentFragment.this);
		mQueue.add(jsonArrayRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mQueue.cancelAll(this);
	}
	class DocumentAdapter extends BaseAdapter {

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
			// Row ids are positions, so their meaning changes whenever mList is replaced.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ListItemView listItemView;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.document_item,
						null);
				listItemView.headImage_iv = (NetworkImageView) convertView.findViewById(R.id.headImage_iv);
				listItemView.livingRoom_tv = (TextView) convertView.findViewById(R.id.livingRoom_tv);
				listItemView.describe_tv = (TextView) convertView.findViewById(R.id.describe_tv);
				convertView.setTag(listItemView);
			}else {
				listItemView = (ListItemView)convertView.getTag();
			}
			String img = mList.get(position).getImage();
			String name = mList.get(position).getName();
			String content = mList.get(position).getContent();
			listItemView.livingRoom_tv.setText(name);
			listItemView.describe_tv.setText(content);
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
			// A new ImageLoader with its own BitmapCache is built on every call. NetworkImageView
			// drops its earlier load when given a different URL, so a recycled row shows the
			// current item's image.
			listItemView.headImage_iv.setImageUrl(img, imageLoader);
			listItemView.headImage_iv.setErrorImageResId(R.drawable.failed_image);
			listItemView.headImage_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The captured position is read when the image is tapped, so the id comes from
					// mList as it is at that moment.
					String id = mList.get(position).getId();
					Intent intent = new Intent(getActivity(),DocumentDetailActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holds the three child views of one row so they are looked up only once per inflated row.
		 */
		public final class ListItemView { 
			public NetworkImageView headImage_iv;
			public TextView livingRoom_tv;
			public TextView describe_tv;
		}
	}
	/**
	 * Plain value holder filled once per JSON element in onResponse. image holds the full URL and
	 * id holds p_id.
	 */
	class ListItem {
		private String content;
		private String image;
		private String id;
		private String name;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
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
