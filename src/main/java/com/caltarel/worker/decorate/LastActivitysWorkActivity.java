/*
 * Shows a fixed list of five promotional entries, each an image with a caption. onCreate builds
 * the rows from two parallel arrays into listItems, and the inner adapter turns each map into a
 * row view. The two toolbar images either start WorkActivity or finish this screen. Tapping any
 * entry image opens DetailLastActivitysWorkActivity without passing anything about which entry was
 * tapped.
 */
package com.caltarel.worker.decorate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.decorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LastActivitysWorkActivity extends Activity {
	private ListView lastActivitsLv;
	private ImageView returnHomePageIv;
	private ImageView returnPreviousPageIv;
	/**
	 * Each map holds the key "activitysImage" (an Integer drawable id) and the key "activitysName"
	 * (a String caption), and the adapter reads back exactly these keys and types.
	 */
	private List<Map<String, Object>> listItems;
	ActivitysAdapter activitysAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lastactivityswork);
		lastActivitsLv=(ListView)findViewById(R.id.lastActivits_lv);
		returnHomePageIv=(ImageView)findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv=(ImageView)findViewById(R.id.returnPreviousPage_iv);
		returnHomePageIv.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// No flags are set, so this starts WorkActivity on top and leaves this screen on
				// the back stack rather than closing it.
				intent.setClass(LastActivitysWorkActivity.this, WorkActivity.class);
				startActivity(intent);
			}
		});
		returnPreviousPageIv.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Index i of this array and of activitysName together form row i. The loop is bounded by
		// this array's length, so the name array must have at least as many entries or the loop
		// throws ArrayIndexOutOfBoundsException.
		Integer[] activitysImage={R.drawable.lastactivitsone,R.drawable.lastactivitstwo,
				R.drawable.lastactivitsthree,R.drawable.lastactivitsfour,R.drawable.lastactivitsfive};
		String[] activitysName={"0元洗衣(2015-09-11至2016-09-11)","甲乙家居联合丙丁建材，推出68800打包套餐(2015-09-11至2016-09-11)"
				,"免费量房!免费报价!(2015-09-11至2016-09-11)","用工方永久免费使用甲乙家居(2015-09-11至2016-09-11)",
				"免费设计出图"};
		listItems=new ArrayList<Map<String,Object>>();
		for(int i=0;i<activitysImage.length;i++){
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("activitysImage", activitysImage[i]);
			map.put("activitysName", activitysName[i]);
			listItems.add(map);
		}
		activitysAdapter=new ActivitysAdapter();
		lastActivitsLv.setAdapter(activitysAdapter);
	}
	class ActivitysAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The row count follows listItems, so adding one image and one name adds one row.
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId give fixed values for every position; getView reads listItems
			// directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView=null; 
			// A fresh row inflates the item layout once and caches its two child views in a
			// ListItemView kept as the view's tag. A recycled row only fetches that tag, so the
			// binding below is the only per-row work.
			if(convertView==null){
				listItemView=new ListItemView();
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.lastactivityswork_item, null);
				listItemView.activitysImage=(ImageView)convertView.findViewById(R.id.activitys_iv);
				listItemView.activitysName=(TextView)convertView.findViewById(R.id.activitys_name);
				convertView.setTag(listItemView);
			}else{
				listItemView=(ListItemView)convertView.getTag();
			}
			// The cast matches the Integer stored in onCreate, and the image is applied as the
			// view's background.
			listItemView.activitysImage.setBackgroundResource((Integer)listItems.get(position).get("activitysImage"));
			listItemView.activitysName.setText((String)listItems.get(position).get("activitysName"));
			// The listener is replaced on every bind, so a recycled row never keeps an earlier
			// one. Every row leads to the same detail screen.
			listItemView.activitysImage.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(LastActivitysWorkActivity.this, DetailLastActivitysWorkActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
		public final class ListItemView{
			public ImageView activitysImage;
			public TextView activitysName;
		}
	}
}
