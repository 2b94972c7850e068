/*
 * Shows a pull-to-refresh list of companies that it fetches as JSON arrays from the worker-list
 * service through the shared Volley queue. onCreateView reads the stored user id and the hosting
 * activity's status extra, wires the pull listeners and starts the first-page load. Pull-down
 * reloads page 0 and replaces mList, while pull-up asks for the next page and appends it. Both
 * loaders turn each array element into a ListItem, and CompanyAdapter renders mList, showing one
 * badge per set flag and opening a detail screen with the row's id and status on tap. Requests are
 * tagged with the fragment so onDestroy can cancel them, and a one-second task ends the refresh
 * animation.
 */
package com.example.decorate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mList is shared by both loaders and the adapter, and the loaders swap in new list objects, so
 * the adapter reads the field on every call instead of keeping its own reference. currentPage is
 * the last page asked for by pull-up and only changes in getRefreshCompanyMessage.
 */
public class CompanyFragment extends Fragment{
	//定义适配器
	CompanyAdapter comPanyAdapter;
	//定义从服务器获取到的数据，及其分页的数据
	private ArrayList<ListItem> mList = new ArrayList<ListItem>(),highPullList;
	//上拉下拉刷新的列表
	private PullToRefreshListView compamylv;
	//得到volley的请求队列
	private RequestQueue mQueue;
	//Title:CurrentPage
	//Notes:是上拉加载的页数
	private int currentPage = 0;
	//恢复id
	private SharedPreferences spUserId;
	//保存id
	private String user_id;
	//status
	private String status;
	//生命周期函数
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.company, null);
		//获取id
		spUserId = getActivity().getSharedPreferences("userIdxml", getActivity().MODE_PRIVATE);
		// With no stored id, the empty string is used and still sent as uid. The status read next
		// is only passed on to the detail screen when a row is tapped.
		user_id = spUserId.getString("userId", "");
		//获取status 
		status = getActivity().getIntent().getStringExtra("status");
		compamylv = (PullToRefreshListView) view.findViewById(R.id.compamy_lv);
		//Title:pullToRefreshListView
		//Notes:设置上拉下拉功能
		compamylv.setMode(PullToRefreshBase.Mode.BOTH);
		//得到volley的请求队列
		mQueue = MyApplication.get().getRequestQueue();
		//Title:setOnRefreshListener
		compamylv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The finish task ends the spinner after a fixed second, whether or not this
				// request has answered by then.
				getRefreshCompanyMessage(true);
				//进入完成下拉刷新任务
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the page after currentPage; the reply is appended to mList.
				getRefreshCompanyMessage(false);
				//进入完成上拉刷新
				new FinishRefresh().execute();
			}
			
		});
		//调用获取数据的函数
		getCompanyMessage();
		return view;
	}
	
	//生命周期函数	
	//取消队列中的请求
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every request in this class is tagged with the fragment, so this drops first-load and
		// refresh requests alike, and Volley then skips their listeners.
		mQueue.cancelAll(this);
	}
		
	//这是刚加载进来请求的数据，获得的是第一页的内容
	public void getCompanyMessage(){
		//声明URL
		String url = "http://203.0.113.10/didifree/Home/Worker/ajaxGetWorkerList";
		//参数
		Map<String,String> param = new HashMap<String,String>();
		// The first load always asks for page 0 and leaves currentPage at 0, so the first pull-up
		// asks for page 1.
		param.put("page", "0");
		param.put("type", "0");
		param.put("uid", user_id);
		//做urlpost 转get 请求
		String updateUrl=Tools.getDoGetUrl(url, param);
		// Volley delivers both listeners on the main thread, so they may touch the list view
		// directly.
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl,
				new Response.Listener<JSONArray>() {
					//如果服务器返回值，做请求成功
					public void onResponse(JSONArray ja) {
						//实例化做好的数据mList
						mList = new ArrayList<CompanyFragment.ListItem>();
						//循环获取的数据，转成jo
						for (int i = 0; i < ja.length(); i++) {
							// getString throws JSONException when a key is missing, and the catch
							// then drops only that element while the rest of the array is still
							// parsed.
							try {
								JSONObject jo = ja.getJSONObject(i);
								String companyName = jo.getString("company_name");
								String address = jo.getString("address");
								String head_image = jo.getString("head_image");
								String is_real = jo.getString("is_real");
								String is_recommend = jo.getString("is_recommend");
								String is_security = jo.getString("is_security");
								String is_discout = jo.getString("is_discout");
								String id = jo.getString("id");
								//拼接需要的图片url
								String completeImage = "http://203.0.113.10/didifree/Uploads/"+head_image;
								
								//建立对象
								ListItem item = new ListItem();
								item.setId(id);
								item.setAddress(address);
								item.setCompanyName(companyName);	
								item.setHeadImage(completeImage);
								item.setIsDiscout(is_discout);
								item.setIsReal(is_real);
								item.setIsRecommend(is_recommend);
								item.setIsSecurity(is_security);
								mList.add(item);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							//适配器
							comPanyAdapter = new CompanyAdapter();
							// This runs inside the loop, so an empty array leaves the list with no
							// adapter; the refresh loader creates one when it finds the field
							// still null.
							compamylv.setAdapter(comPanyAdapter);
						}
					}
				}, new Response.ErrorListener(){
					//请求失败
					public void onErrorResponse(VolleyError error) {
						// A failed first load only shows a toast, and mList keeps its empty
						// initial list.
						Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					}
					
				});
		//将请求添加到队列中
		jsonArrayRequest.setTag(CompanyFragment.this);
		mQueue.add(jsonArrayRequest);
		
	}
	//得到数据刷新数据的方法,如果是下啦刷新是true，上拉刷新是false
	private void getRefreshCompanyMessage(final boolean isRefresh){
		// Example: after pages 0 and 1 are loaded, currentPage is 1; pull-up sets it to 2 and asks
		// for page 2, while pull-down sets it back to 0 and asks for page 0.
		if (isRefresh) {
			currentPage = 0;
		}else {
			currentPage++;
		}
		//声明URL
		String url = "http://203.0.113.10/didifree/Home/Worker/ajaxGetWorkerList";
		//参数
		Map<String,String> param = new HashMap<String,String>();
		param.put("page", String.valueOf(currentPage));
		param.put("type", "0");
		//用户id
		param.put("uid", user_id);
		//做urlpost 转get 请求
		String updateUrl=Tools.getDoGetUrl(url, param);
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl,
				new Response.Listener<JSONArray>() {
					//如果服务器返回值，做请求成功
					public void onResponse(JSONArray ja) {
						//下拉刷新重新实例化mList，上拉加载实例化分页数据
						if(isRefresh)
							mList = new ArrayList<CompanyFragment.ListItem>();
						else 
							highPullList = new ArrayList<CompanyFragment.ListItem>();
						// Pull-down builds a fresh mList before parsing, so the old rows disappear
						// only once a reply arrives. Pull-up collects the page in highPullList and
						// appends it after the loop.
						int size = ja.length();
						// An empty array on pull-down leaves mList as the new empty list, so the
						// view ends up showing no rows.
						if(size!=0){
							//循环获取的数据，转成jo
							for (int i = 0; i < ja.length(); i++) {
								try {
									JSONObject jo = ja.getJSONObject(i);
									String companyName = jo.getString("company_name");
									String address = jo.getString("address");
									String head_image = jo.getString("head_image");
									String is_real = jo.getString("is_real");
									String is_recommend = jo.getString("is_recommend");
									String is_security = jo.getString("is_security");
									String is_discout = jo.getString("is_discout");
									String id = jo.getString("id");
									//拼接需要的图片url
									String completeImage = "http://203.0.113.10/didifree/Uploads/"+head_image;
									
									//建立对象
									ListItem item = new ListItem();
									item.setId(id);
									item.setAddress(address);
									item.setCompanyName(companyName);	
									item.setHeadImage(completeImage);
									item.setIsDiscout(is_discout);
									item.setIsReal(is_real);
									item.setIsRecommend(is_recommend);
									item.setIsSecurity(is_security);
									if(isRefresh)
										mList.add(item);
									else 
										highPullList.add(item);
								} catch (JSONException e) {
									e.printStackTrace();
								}	
							}
							if (!isRefresh) {
								// Appending after the loop keeps earlier pages first and the new
								// page at the end; elements that failed to parse are simply
								// absent.
								mList.addAll(highPullList);
							}
						}else{
							//如果长度为0，上拉的页码退回
							if (!isRefresh) {
								// Stepping back keeps the page number on the last page that
								// returned rows. Example: currentPage 2 becomes 3, the reply is
								// empty, it returns to 2, and the next pull asks for 3 again.
								currentPage--;
							}
							Toast.makeText(getActivity(), "已经没有数据了", Toast.LENGTH_SHORT).show();
						}
						//首次载入失败或为空时还没有适配器
						if (comPanyAdapter == null) {
							comPanyAdapter = new CompanyAdapter();
							compamylv.setAdapter(comPanyAdapter);
						}
						//通知数据发生变化，更新内容
						comPanyAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener(){
					//请求失败，上拉的页码退回
					public void onErrorResponse(VolleyError error) {
						// As with an empty reply, a failed pull-up undoes its increment. A failed
						// pull-down leaves mList unchanged with currentPage at 0.
						if (!isRefresh) {
							currentPage--;
						}
						Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
					}
					
				});
		//将请求添加到队列中
		jsonArrayRequest.setTag(CompanyFragment.this);
		mQueue.add(jsonArrayRequest);
		
	}
	
	
	
	//适配器
	class CompanyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Count and items come from the current mList, which the loaders may have replaced
			// since the last call.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		//Title:getView
		//Notes:得到使用的view
		public View getView(final int position, View convertView, ViewGroup parent) {
			//合理使用convertview的方法
			ListItemView listItemView;
			// Rows are recycled. A new row inflates the layout and caches its views in a
			// ListItemView tag, while a recycled row reuses them, so every field below must be
			// reset on each call.
			if(convertView == null){
				listItemView = new ListItemView();
				//Title:convertView
				//Notes:获取转换的view
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.company_item, null);
				listItemView.companyImage = (NetworkImageView) convertView.findViewById(R.id.company_iv);
				listItemView.companyName  = (TextView)convertView.findViewById(R.id.companyName_tv);
				listItemView.companyAddress = (TextView)convertView.findViewById(R.id.companyAddress_tv);
				listItemView.s_iv = (ImageView)convertView.findViewById(R.id.s_iv);
				listItemView.j_iv = (ImageView)convertView.findViewById(R.id.j_iv);
				listItemView.b_iv = (ImageView)convertView.findViewById(R.id.b_iv);
				listItemView.z_iv = (ImageView)convertView.findViewById(R.id.z_iv);
				listItemView.ll_contain = (LinearLayout)convertView.findViewById(R.id.ll_contain);
				//Title:缓存控件
			//Notes:缓存下来方便下次使用
				convertView.setTag(listItemView);
			}else{
				//获取缓存过的控件
				listItemView = (ListItemView) convertView.getTag();
			}
			//获得各种值
			String companyName = mList.get(position).getCompanyName();
			String companyAddress = mList.get(position).getAddress();
			
			// Only the exact string "1" counts as set; any other value hides the badge.
			String is_real = mList.get(position).getIsReal();
			String is_recommend = mList.get(position).getIsRecommend();
			String is_security = mList.get(position).getIsSecurity();
			String is_discout = mList.get(position).getIsDiscout();
			
			
			//填充数据
			listItemView.companyName.setText(companyName);
			listItemView.companyAddress.setText(companyAddress);
			//根据现有的值判断是否进行图片的载入
			if(is_real.equals("1")){
				listItemView.s_iv.setBackgroundResource(R.drawable.s);	
				listItemView.s_iv.setVisibility(View.VISIBLE);
			}else{
				// Clearing and hiding here is needed because a recycled row may still show the
				// badge of the item it held before.
				listItemView.s_iv.setBackgroundResource(0);
				listItemView.s_iv.setVisibility(View.GONE);
			}
			if(is_recommend.equals("1")){
				listItemView.j_iv.setBackgroundResource(R.drawable.j);	
				listItemView.j_iv.setVisibility(View.VISIBLE);
			}else{
				listItemView.j_iv.setBackgroundResource(0);
				listItemView.j_iv.setVisibility(View.GONE);
			}
			if(is_security.equals("1")){
				listItemView.b_iv.setBackgroundResource(R.drawable.b);	
				listItemView.b_iv.setVisibility(View.VISIBLE);
			}else{
				listItemView.b_iv.setBackgroundResource(0);
				listItemView.b_iv.setVisibility(View.GONE);
			}
			if(is_discout.equals("1")){
				listItemView.z_iv.setBackgroundResource(R.drawable.z);	
				listItemView.z_iv.setVisibility(View.VISIBLE);
			}else{
				listItemView.z_iv.setBackgroundResource(0);
				listItemView.z_iv.setVisibility(View.GONE);
			}
			
			String headImage = mList.get(position).getHeadImage();
			//Title:载入图片
			//Notes:从网络载入图片
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
			// A new ImageLoader with its own BitmapCache is made on every getView call.
			// setImageUrl starts the download through the shared queue.
			listItemView.companyImage.setImageUrl(headImage, imageLoader);
			//NetworkImageView 控件加载失败时显示的图片资源
			listItemView.companyImage.setErrorImageResId(R.drawable.defultworker);
			//设置监听 监听整个的线性布局
			listItemView.ll_contain.setOnClickListener(new View.OnClickListener() {
				
				// The listener is replaced on every call, so it always reads the id at the
				// position the row currently shows.
				@Override
				public void onClick(View v) {
					//存储对象
					String id = mList.get(position).getId();
					//前往相对应的页面
					Intent intent = new Intent();
					//存储数据
					intent.putExtra("id", id);
					intent.putExtra("status", status);
					// Starts DetailProInfoFragment as an activity, carrying the row's id and the
					// status taken from the host's intent.
					intent.setClass(getActivity(), DetailProInfoFragment.class);
					//启动
					startActivity(intent);
				}
			});
			return convertView;
		}
		//控件的缓存
		public final class ListItemView{
			public NetworkImageView companyImage;			//公司的头像
			public TextView companyName;					//公司的名称
			public TextView companyAddress;					//公司的位置
			public ImageView s_iv,j_iv,b_iv,z_iv;			//s实在，j推荐，b保证，z折扣
			public LinearLayout ll_contain; 				//公司信息的整体布局
		}
	}
	
	//服务器获取到的数据
	class ListItem{
		private String id;					//对应有详情页面的id
		private String companyName;  		//公司名称
		private String address;				//公司的位置
		/**
		 * Holds the full image URL built from the server's file name, not the bare head_image
		 * value.
		 */
		private String headImage ;			//头像
		/**
		 * The flags are kept as the raw strings from the server, and the adapter tests them
		 * against "1".
		 */
		private String isReal;				//是否实在
		private String isRecommend;			//是否为推荐
		private String isSecurity;			//是否保证
		private String isDiscout;			//是否有折扣
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getCompanyName() {
			return companyName;
		}
		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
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
	//异步任务类 等待一秒后结束刷新状态
	private class FinishRefresh extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The sleep runs on a background thread, so the wait does not block the list.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, so the spinner can be stopped here; the delay
			// does not depend on whether the Volley request has finished.
			compamylv.onRefreshComplete();
		}
		
	}
	
}
