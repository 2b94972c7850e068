/*
 * Fetches one page of products for the parentId passed in the launching Intent and lists them in a
 * ListView. onCreate reads the id, wires the header buttons and calls getSonMessage. getSonMessage
 * builds a GET URL with id and page 0 and sends a Volley JSON array request through the app-wide
 * queue, tagged with this activity. On success the response is parsed into ListItem objects in
 * mList, and a new DetailStoreHouseAdapter is attached that binds each item to a recycled row and
 * loads its picture over the network. onDestroy cancels the tagged requests, so a late response
 * does not reach a closed screen.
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
import android.widget.ImageView;
import android.widget.ListView;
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

public class DetailStoreHouseActivity extends Activity {

	private ImageView returnHomePageIv, returnPreviousPageIv;
	DetailStoreHouseAdapter detailStoreHouseAdapter;
	/**
	 * Set only inside the response callback; it stays null until the first successful response,
	 * and the adapter is created only after it is filled.
	 */
	private ArrayList<ListItem> mList;
	private RequestQueue mQueue;
	private ListView detailstoreLv;

	/**
	 * Category id from the Intent extra "parentId"; if the extra is absent this is null and goes
	 * into the query map as is.
	 */
	private String parentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailstorehouse);
		
		// Shared queue from the application object; requests added to it outlive this activity
		// unless they are cancelled in onDestroy.
		mQueue = MyApplication.get().getRequestQueue();
		Intent intent = getIntent();
		parentId = intent.getStringExtra("parentId");
		
		this.returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		this.returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		
		this.returnHomePageIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DetailStoreHouseActivity.this, UserActivity.class);
				startActivity(intent);
			}
		});
		
		this.returnPreviousPageIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		detailstoreLv = (ListView) findViewById(R.id.detailstore_lv);

		// The request is asynchronous, so the ListView has no adapter and shows nothing until the
		// response arrives.
		getSonMessage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only requests tagged with this activity, matching the tag set in getSonMessage;
		// other screens' requests on the shared queue keep running, and Volley delivers no
		// callback for a cancelled request.
		mQueue.cancelAll(this);
	}

	public void getSonMessage() {
		String url = "http://203.0.113.10/didifree/Home/Product/ajaxProductList";
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", parentId);
		// Always asks for the first page; no later page is requested anywhere in this class.
		param.put("page", "0");

		// 把url和参数拼接起来
		final String updateUrl = Tools.getDoGetUrl(url, param);

		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(updateUrl,
				new Response.Listener<JSONArray>() {
					
					@Override
					public void onResponse(JSONArray array) {
						// A new list replaces any earlier one, so a repeated response does not
						// append duplicate rows.
						mList = new ArrayList<DetailStoreHouseActivity.ListItem>();
						for (int i = 0; i < array.length(); i++) {
							try {
								// getJSONObject and each getString throw JSONException when an
								// entry or key is missing, and the catch skips that whole item, so
								// 5 entries with one lacking product_mobile give 4 rows.
								JSONObject jsonObject = array.getJSONObject(i);
								String product_name = jsonObject
										.getString("product_name");
								String product_number = jsonObject
										.getString("product_number");
								String product_place = jsonObject
										.getString("product_place");
								String product_price = jsonObject
										.getString("product_price");
								String product_image = jsonObject
										.getString("product_image");// 补全图片
								String product_mobile = jsonObject
										.getString("product_mobile");
								String product_merchant = jsonObject
										.getString("product_merchant");
								// The server sends a relative file name; prefixing the uploads
								// path turns a name such as "a.jpg" into a full image URL, which
								// is what the list item stores.
								String completeImage = "http://203.0.113.10/didifree/Uploads/"
										+ product_image;

								ListItem listItem = new ListItem();
								listItem.setProductName(product_name);
								listItem.setProductNumber(product_number);
								listItem.setProductPlace(product_place);
								listItem.setProductPrice(product_price);
								listItem.setProductMobile(product_mobile);
								listItem.setProductMerchant(product_merchant);
								listItem.setProductImage(completeImage);

								mList.add(listItem);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// 创建自定义适配器对象
						detailStoreHouseAdapter = new DetailStoreHouseAdapter();
						// 给ListView设置适配器
						detailstoreLv.setAdapter(detailStoreHouseAdapter);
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
		jsonArrayRequest.setTag(DetailStoreHouseActivity.this);
		// The tag set just above is what onDestroy's cancelAll matches.
		mQueue.add(jsonArrayRequest);
	}

	/**
	 * Reads mList directly, so it needs mList to be non-null; that is why it is created only in
	 * onResponse after parsing.
	 */
	class DetailStoreHouseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 返回数组的长度
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items have no stable id of their own, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DetailStoreHouseAdapter.ListItemView listItemView = null;
			// A row is inflated only when the ListView has no recycled view; the holder kept in
			// the tag avoids repeating the findViewById lookups on reuse.
			if (convertView == null) {

				listItemView = new ListItemView();

				// 获得item布局文件
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.detailstorehouse_item, null);

				// 初始化布局文件中的Imageview和文本文件
				listItemView.productKind_tv = (TextView) convertView
						.findViewById(R.id.productKind_tv);

				listItemView.productImg_iv = (NetworkImageView) convertView
						.findViewById(R.id.productImg_iv);

				listItemView.productNo_value = (TextView) convertView
						.findViewById(R.id.productNo_value);

				listItemView.productPlace_value = (TextView) convertView
						.findViewById(R.id.productPlace_value);

				listItemView.price_value = (TextView) convertView.findViewById(R.id.price_value);

				listItemView.productStandard_value = (TextView) convertView
						.findViewById(R.id.productStandard_value);

				listItemView.recommendedMerchant_value = (TextView) convertView
						.findViewById(R.id.recommendedMerchant_value);

				listItemView.telephone_value = (TextView) convertView
						.findViewById(R.id.telephone_value);

				// 设置ListItemView对象为条目对象的tag
				convertView.setTag(listItemView);
			} else {
				// 当局部刷新时会用到下面的代码，而不会重新创建ListItemView对象
				// 得到条目对象的tag，tag就是ListItemView对象
				listItemView = (ListItemView) convertView.getTag();
			}
			// 获取数据文件中的数据
			String productName = mList.get(position).getProductName();
			String productNumber = mList.get(position).getProductNumber();
			String productPlace = mList.get(position).getProductPlace();
			String productPrice = mList.get(position).getProductPrice();
			String productMobile = mList.get(position).getProductMobile();
			String productMerchant = mList.get(position)
					.getProductMerchant();
			String productImage = mList.get(position).getProductImage();

			// 给ListItemView对象中的元素赋值
			listItemView.productKind_tv.setText(productName);
			listItemView.productNo_value.setText(productNumber);
			listItemView.productPlace_value.setText(productPlace);
			listItemView.price_value.setText(productPrice);
			listItemView.telephone_value.setText(productMobile);
			listItemView.recommendedMerchant_value.setText(productMerchant);
			
			// 加载网络的一幅图片
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());

			// NetworkImageView drops its earlier load when given a new URL, so a recycled row does
			// not end up with the previous item's picture.
			listItemView.productImg_iv.setImageUrl(productImage, imageLoader);

			// 设置为远程图片加载失败的默认的图片
			listItemView.productImg_iv.setErrorImageResId(R.drawable.failed_image);
			// 返回convertView对象
			return convertView;
		}
		
		/**
		 * Holds one row's views and is stored in that row's tag.
		 */
		public final class ListItemView { // 自定义控件集合

			public TextView productKind_tv;
			public NetworkImageView productImg_iv;
			public TextView productNo_value;
			public TextView productPlace_value;
			public TextView price_value;
			public TextView productStandard_value;
			public TextView recommendedMerchant_value;
			public TextView telephone_value;
		}

	}

	/**
	 * Data for one product row, filled from the JSON fields in onResponse; productImage holds the
	 * full URL, not the raw file name.
	 */
	class ListItem {
		private String productName;// 产品名称
		private String productNumber;// 产品编号
		private String productPrice;
		private String productPlace;// 产地
		private String productImage;// 图片
		private String productMobile;// 电话
		private String productMerchant;// 推荐商家

		public String getProductPrice() {
			return productPrice;
		}

		public void setProductPrice(String productPrice) {
			this.productPrice = productPrice;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getProductNumber() {
			return productNumber;
		}

		public void setProductNumber(String productNumber) {
			this.productNumber = productNumber;
		}

		public String getProductPlace() {
			return productPlace;
		}

		public void setProductPlace(String productPlace) {
			this.productPlace = productPlace;
		}

		public String getProductImage() {
			return productImage;
		}

		public void setProductImage(String productImage) {
			this.productImage = productImage;
		}

		public String getProductMobile() {
			return productMobile;
		}

		public void setProductMobile(String productMobile) {
			this.productMobile = productMobile;
		}

		public String getProductMerchant() {
			return productMerchant;
		}

		public void setProductMerchant(String productMerchant) {
			this.productMerchant = productMerchant;
		}
	}
	
}
