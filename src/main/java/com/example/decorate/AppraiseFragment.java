/*
 * Loads and shows the reviews for one item, whose id comes from the "id" extra of the host
 * activity's intent. onCreateView inflates the layout, takes the shared Volley queue and calls
 * getAppraseMessage, which sends that id as "fid" in a GET request. The response listener turns
 * each entry of "reviewList" into a ListItem in mList, and only then attaches a new
 * AppraseAdapter, which reads mList for every row. The request is tagged with the fragment, so
 * onDestroy can cancel it by that tag.
 */
package com.example.decorate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.caltarel.util.Utility;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppraiseFragment extends Fragment{

	/**
	 * Application-wide Volley queue taken from MyApplication; requests added here are cancelled by
	 * tag in onDestroy.
	 */
	private RequestQueue volleyRequestQueue;
	/**
	 * Read from the intent's "id" extra and sent as the "fid" query parameter; null if the extra
	 * is absent.
	 */
	private String id;
	private ListView apprase_lv;
	private AppraseAdapter appraseAdapter;
	/**
	 * Stays null until the first response arrives; the adapter is created only after it is filled,
	 * since every adapter method reads it directly.
	 */
	private ArrayList<ListItem> mList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apprase, null);
		apprase_lv = (ListView)view.findViewById(R.id.apprase_lv);
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		// Runs inside onCreateView, when the fragment is attached, so getActivity() returns the
		// host activity here.
		id = getActivity().getIntent().getStringExtra("id");
		// Runs each time the view is created, so recreating the view reloads the reviews.
		getAppraseMessage();
		return view;
	}
	/*
	 * 获取数据
	 */
	public void getAppraseMessage(){
		String url = "http://203.0.113.10/didifree/Home/Worker/ajaxReview";
		Map<String, String> param = new HashMap<String, String>();
		param.put("fid", id);
		String updateUrl = Tools.getDoGetUrl(url, param);
		// With a null request body, Volley's JsonObjectRequest sends a GET, so all data travels in
		// the query string built above.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl, null, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject jo) {
				// Each response builds a new list instead of appending, so a reload does not
				// duplicate rows.
				mList = new ArrayList<ListItem>();
				try {
					// A missing key throws before the loop ends, and rows parsed so far are still
					// shown, because the adapter is set after the catch; for example, with three
					// entries whose second lacks "score", only the first appears.
					JSONArray ja = jo.getJSONArray("reviewList");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject sonJo = ja.getJSONObject(i);
						String message = sonJo.getString("message");
						// Kept as a string; getView compares it against "0" to "5" to choose how
						// many stars to show.
						String score = sonJo.getString("score");
						String userName = sonJo.getString("user_name");
						ListItem item = new ListItem();
						item.setMessage(message);
						item.setScore(score);
						item.setUserName(userName);
						mList.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter is created after parsing, so getCount matches the mList just built.
				appraseAdapter = new AppraseAdapter();
				apprase_lv.setAdapter(appraseAdapter);
				appraseAdapter.notifyDataSetChanged();
				// Runs after the adapter is set, so Utility works with the final set of rows.
				Utility.setListViewHeightBasedOnChildren(apprase_lv);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and server failures only show this toast, and no adapter is attached.
				Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		// This tag is the same object passed to cancelAll in onDestroy.
		jsonObjectRequest.setTag(AppraiseFragment.this);
		volleyRequestQueue.add(jsonObjectRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops the pending review request from reaching its listener, which uses
		// apprase_lv and the activity, after the fragment is destroyed.
		volleyRequestQueue.cancelAll(this);
	}
	/**
	 * One review, with message, score and user name kept as the raw strings from the JSON.
	 */
	class ListItem {
		private String message;
		private String score;
		private String userName;
		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}
	}
	/**
	 * Reads mList by position; the position also serves as the item id.
	 */
	class AppraseAdapter extends BaseAdapter{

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
		public View getView(int position, View convertView, ViewGroup parent) {
			final ListItemView  listItemView;
			// A new row inflates apprase_item and keeps its views in a ListItemView stored as the
			// tag; a recycled row gets them back from the tag without another findViewById.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.apprase_item, null);
				listItemView.startOne = (ImageView) convertView.findViewById(R.id.startOne);
				listItemView.startTwo = (ImageView) convertView.findViewById(R.id.startTwo);
				listItemView.startThree = (ImageView) convertView.findViewById(R.id.startThree);
				listItemView.startFour = (ImageView) convertView.findViewById(R.id.startFour);
				listItemView.startFive = (ImageView) convertView.findViewById(R.id.startFive);
				listItemView.describe = (TextView) convertView
						.findViewById(R.id.describe);
				listItemView.userName_tv = (TextView) convertView
						.findViewById(R.id.userName_tv);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.describe.setText(mList.get(position).getMessage());
			// The user name is wrapped in a fixed prefix and a trailing colon.
			listItemView.userName_tv.setText("会员"+mList.get(position).getUserName()+":");
			String score = mList.get(position).getScore();
			// The score sets how many leading stars are visible; for example, "3" shows stars one
			// to three and hides four and five. Each branch sets all five stars because a recycled
			// row keeps its earlier visibility, and a value outside "0" to "5" matches no branch
			// and leaves the stars unchanged.
			if (score.equals("0")) {
				listItemView.startOne.setVisibility(View.GONE);
				listItemView.startTwo.setVisibility(View.GONE);
				listItemView.startThree.setVisibility(View.GONE);
				listItemView.startFour.setVisibility(View.GONE);
				listItemView.startFive.setVisibility(View.GONE);
			}else if(score.equals("5")){
				listItemView.startOne.setVisibility(View.VISIBLE);
				listItemView.startTwo.setVisibility(View.VISIBLE);
				listItemView.startThree.setVisibility(View.VISIBLE);
				listItemView.startFour.setVisibility(View.VISIBLE);
				listItemView.startFive.setVisibility(View.VISIBLE);
			}else if(score.equals("4")){
				listItemView.startOne.setVisibility(View.VISIBLE);
				listItemView.startTwo.setVisibility(View.VISIBLE);
				listItemView.startThree.setVisibility(View.VISIBLE);
				listItemView.startFour.setVisibility(View.VISIBLE);
				listItemView.startFive.setVisibility(View.GONE);
			}else if(score.equals("3")){
				listItemView.startOne.setVisibility(View.VISIBLE);
				listItemView.startTwo.setVisibility(View.VISIBLE);
				listItemView.startThree.setVisibility(View.VISIBLE);
				listItemView.startFour.setVisibility(View.GONE);
				listItemView.startFive.setVisibility(View.GONE);
			}else if(score.equals("2")){
				listItemView.startOne.setVisibility(View.VISIBLE);
				listItemView.startTwo.setVisibility(View.VISIBLE);
				listItemView.startThree.setVisibility(View.GONE);
				listItemView.startFour.setVisibility(View.GONE);
				listItemView.startFive.setVisibility(View.GONE);
			}else if(score.equals("1")){
				listItemView.startOne.setVisibility(View.VISIBLE);
				listItemView.startTwo.setVisibility(View.GONE);
				listItemView.startThree.setVisibility(View.GONE);
				listItemView.startFour.setVisibility(View.GONE);
				listItemView.startFive.setVisibility(View.GONE);
			}
			return convertView;
		}
		/**
		 * Holder kept in the row's tag, with one field per view that getView fills.
		 */
		public final class ListItemView { 
			public ImageView startOne;
			public ImageView startTwo;
			public ImageView startThree;
			public ImageView startFour;
			public ImageView startFive;
			public TextView describe;
			public TextView userName_tv;
        }
	}
}
