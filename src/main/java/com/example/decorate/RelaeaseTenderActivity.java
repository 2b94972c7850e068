/*
 * Lets a signed-in user fill in a renovation tender form and send it to the server as a GET
 * request. onCreate binds the views, reads the stored user id, asks the server for the user's name
 * and mobile to prefill the form, and sets up three linked province, city and district wheels
 * whose current selections live in fields inherited from ProvinceCityMessageActivity. Pressing
 * submit snapshots every field, joins the ticked demand boxes into one comma-separated string,
 * checks the required fields and the phone format, and only then calls submitUserMessage. A reply
 * with status "1" opens MyInviteTender, and the house type comes from a dialog list written into
 * houstTypeTv.
 */
package com.example.decorate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;
import com.caltarel.wheel.widget.OnWheelChangedListener;
import com.caltarel.wheel.widget.WheelView;
import com.caltarel.wheel.widget.adapter.ArrayWheelAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布招标信息
 */
public class RelaeaseTenderActivity extends ProvinceCityMessageActivity implements View.OnClickListener, OnWheelChangedListener{
	private ImageView returnHomePageIv,returnPreviousPageIv;
	private LinearLayout chooseHouseTypell;
	private EditText villageName_et,userName_et,area_et,workTime_et,price_et,no_et,descripe_et;
	private CheckBox allInclusiveCb,halfPackCb,foremanCb,painterCb,waterElectricianCb,carpentryCb,masonCb,whiteWorkerCb,workForceCb,maintenanceWorkCb,desingerCb,otherCb;
	private TextView houstTypeTv;
	private Button submit;
	private WheelView mViewProvince;  
    private WheelView mViewCity;  
    private WheelView mViewDistrict; 
    /**
     * Comma-joined labels of the ticked demand boxes, rebuilt by getCheckJobInformation on each
     * submit press.
     */
    private String needAll;
    /**
     * Snapshot of the form taken on each submit press; submitUserMessage reads these fields rather
     * than the views, so they must be filled before it runs.
     */
    private String villageName,userName,area,houstType,workTime,price,describe,phoneNumber;
    private SharedPreferences spUserId;
    private String user_id;
    private RequestQueue volleyRequestQueue;
    /**
     * Used only to size and place the house-type dialog relative to the screen.
     */
    private Display display;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_tender);
		//获取volleyRequestQueue实例
		volleyRequestQueue=MyApplication.get().getRequestQueue();
		//获取屏幕尺寸信息
		WindowManager windowManager=getWindowManager();
		display=windowManager.getDefaultDisplay();
		//获取本地用户id
		spUserId = getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
		// Falls back to an empty string when no id was stored, and that value is still sent as uid
		// in both requests.
		user_id=spUserId.getString("userId", "");
		returnHomePageIv=(ImageView) findViewById(R.id.returnHomePage_iv);//返回主页
		returnPreviousPageIv=(ImageView) findViewById(R.id.returnPreviousPage_iv);//返回上一级界面
		chooseHouseTypell=(LinearLayout) findViewById(R.id.chooseHouseType_ll);
		allInclusiveCb=(CheckBox) findViewById(R.id.allInclusive_cb);
		halfPackCb=(CheckBox) findViewById(R.id.halfPack_cb);
		foremanCb=(CheckBox) findViewById(R.id.foreman_cb);
		painterCb=(CheckBox) findViewById(R.id.painter_cb);
		waterElectricianCb=(CheckBox) findViewById(R.id.waterElectrician_cb);
		carpentryCb=(CheckBox) findViewById(R.id.carpentry_cb);
		masonCb=(CheckBox) findViewById(R.id.mason_cb);
		whiteWorkerCb=(CheckBox) findViewById(R.id.whiteWorker_cb);
		workForceCb=(CheckBox) findViewById(R.id.workForce_cb);
		maintenanceWorkCb=(CheckBox) findViewById(R.id.maintenanceWork_cb);
		desingerCb=(CheckBox) findViewById(R.id.desinger_cb);
		otherCb=(CheckBox) findViewById(R.id.other_cb);
		houstTypeTv=(TextView) findViewById(R.id.houstType_tv);
		villageName_et=(EditText) findViewById(R.id.villageName_et);
		userName_et=(EditText) findViewById(R.id.userName_et);
		area_et=(EditText) findViewById(R.id.area_et);
		workTime_et=(EditText) findViewById(R.id.workTime_et);
		price_et=(EditText) findViewById(R.id.price_et);
		no_et=(EditText) findViewById(R.id.no_et);
		descripe_et=(EditText) findViewById(R.id.descripe);
		submit=(Button) findViewById(R.id.submit);
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
		chooseHouseTypell.setOnClickListener(this);
		submit.setOnClickListener(this);
		//获取用户信息
		getUserMessage();
		//跳转城市变量加载
		mViewProvince = (WheelView) findViewById(R.id.id_province);  
        mViewCity = (WheelView) findViewById(R.id.id_city);  
        mViewDistrict = (WheelView) findViewById(R.id.id_district);  
        mViewProvince.addChangingListener(this);  
        mViewCity.addChangingListener(this);  
        mViewDistrict.addChangingListener(this);
        // Runs after the three listeners are attached, so the wheels are already wired when their
        // adapters and first items are set.
        setUpData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnHomePage_iv:
			Intent intent=new Intent();
			intent.setClass(RelaeaseTenderActivity.this, UserActivity.class);
			startActivity(intent);
			break;
		case R.id.returnPreviousPage_iv:
			finish();
			break;
		case R.id.submit:
			// Values are copied into fields here because submitUserMessage reads the fields, not
			// the views.
			villageName=villageName_et.getText().toString();
			userName=userName_et.getText().toString();
			area=area_et.getText().toString();
			houstType=houstTypeTv.getText().toString();
			workTime=workTime_et.getText().toString();
			price=price_et.getText().toString();
			phoneNumber=no_et.getText().toString();
			describe=descripe_et.getText().toString();
			needAll= getCheckJobInformation();
			// Every field except the description is required; an empty description is still sent
			// as an empty msg.
			if (!TextUtils.isEmpty(villageName)&&!TextUtils.isEmpty(userName)
					&&!TextUtils.isEmpty(area)&&!TextUtils.isEmpty(houstType)
					&&!TextUtils.isEmpty(workTime)
					&&!TextUtils.isEmpty(price)&&!TextUtils.isEmpty(phoneNumber)
					&&!(needAll == "")) {
				// The phone format is checked only after all required fields are present.
				if(checkString(phoneNumber)){
					submitUserMessage();
				}else {
					Toast.makeText(getApplicationContext(), "手机号的格式错误", Toast.LENGTH_SHORT).show();
				}
			}else {
				// Only the first missing field in form order is reported, so the user fixes one
				// field per press.
				if (TextUtils.isEmpty(villageName)) {
					Toast.makeText(getApplicationContext(), "居住小区不能为空", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(userName)) {
					Toast.makeText(getApplicationContext(), "称呼不能为空", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(area)) {
					Toast.makeText(getApplicationContext(), "房屋面积不能为空", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(houstType)) {
					Toast.makeText(getApplicationContext(), "请选择房屋户型", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(workTime)) {
					Toast.makeText(getApplicationContext(), "期望工期不能为空", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(price)) {
					Toast.makeText(getApplicationContext(), "装修预算不能为空", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(phoneNumber)) {
					Toast.makeText(getApplicationContext(), "联系电话不能为空", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(needAll)) {
					Toast.makeText(getApplicationContext(), "请选择需求", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.chooseHouseType_ll:
			// Declared final so the anonymous listener can index it; which is the tapped row, so
			// tapping the first row writes "1室1厅1卫".
			final String[] kinds=new String[]{"1室1厅1卫","2室1厅1卫","3室1厅1卫","2室2厅1卫","3室2厅1卫","4室2厅2卫","其他"};
			Dialog kindDialog=new AlertDialog.Builder(this).setTitle("请选择你的户型").setItems(kinds,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					houstTypeTv.setText(kinds[which]);
				}
			}).create();
			kindDialog.show(); 
			Window dialogKindWindow = kindDialog.getWindow();
			WindowManager.LayoutParams lp=dialogKindWindow.getAttributes();
			dialogKindWindow.setGravity(Gravity.TOP|Gravity.LEFT);
			// Left offset of 5% plus a width of 90% centres the dialog horizontally; on a
			// 1080-pixel-wide screen x is 54 and width is 972.
			lp.x=(int) (display.getWidth()*0.05); // 新位置X坐标 
			lp.y=100; // 新位置Y坐标  
			// Height is 70% of the screen, so a 1920-pixel-tall display gives a 1344-pixel dialog
			// placed 100 pixels from the top.
			lp.height=(int) (display.getHeight()*0.7); // 高度       
			lp.width=(int) (display.getWidth()*0.9); // 宽度         
			// The new attributes are applied after show(), once the dialog window exists.
			dialogKindWindow.setAttributes(lp);
			kindDialog.setCanceledOnTouchOutside(true);
			kindDialog.setCancelable(true);
			break;
		}
	}
	/** 
     * 当WHEEL状态改变时获取其状态更改活动 
     */  
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change rebuilds the city list, which in turn rebuilds the districts; a city
		// change rebuilds only the districts; a district change just records its name and the zip
		// code looked up by that name.
		if (wheel == mViewProvince) {  
            updateCities();  
        } else if (wheel == mViewCity) {  
            updateAreas();  
        } else if (wheel == mViewDistrict) {  
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];  
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);  
        }  
	}  
    /** 
     * 省市区三级联动界面 
     */  
    private void setUpData() {  
        // Called before mProvinceDatas is handed to the province adapter.
        initProvinceDatas();  
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,  
                mProvinceDatas));  
        // 设置可见条目数量  
        mViewProvince.setVisibleItems(1);  
        mViewCity.setVisibleItems(1);  
        mViewDistrict.setVisibleItems(1);  
        updateCities();  
        updateAreas();  
    }  
    /** 
     * 区域变化 
     */  
    private void updateAreas() {  
        // Reads mCurrentProviceName, so updateCities must have set it before this runs.
        int pCurrent = mViewCity.getCurrentItem();  
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];  
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);  
        // A city with no district list gets one blank entry, so the wheel still has an item and
        // mCurrentDistrictName becomes an empty string.
        if (areas == null) {  
            areas = new String[] { "" };  
        }  
        // Resets the district to the first entry, matching the wheel being moved back to item 0.
        mCurrentDistrictName=areas[0];
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));  
        mViewDistrict.setCurrentItem(0);  
    }  
    /** 
     * 市区变化 
     */  
    private void updateCities() {  
        int pCurrent = mViewProvince.getCurrentItem();  
        mCurrentProviceName = mProvinceDatas[pCurrent];  
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);  
        // A province with no city list gets one blank entry so the city wheel is never empty.
        if (cities == null) {  
            cities = new String[] { "" };  
        }  
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        // Resetting to the first city before updateAreas makes the district lookup use that city.
        mViewCity.setCurrentItem(0);  
        updateAreas();  
    } 
   
  //提交用户信息
    public void submitUserMessage(){
    	// Free-text fields below are URL-encoded as UTF-8, while budget, mobile, area and
    	// work_time are passed as typed.
    	final String url="http://203.0.113.1/didifree/Home/Order/demand";
    	Map<String,String> param=new HashMap<String,String>();
    	try {
			param.put("uid", user_id);
			param.put("community_name", URLEncoder.encode(villageName , "UTF-8"));
			param.put("needAll", URLEncoder.encode(needAll , "UTF-8"));
			param.put("userName", URLEncoder.encode(userName , "UTF-8"));
			param.put("budget", price);
			param.put("mobile", phoneNumber);
			param.put("msg", URLEncoder.encode(describe , "UTF-8"));
			param.put("area", area);
			param.put("house_type", URLEncoder.encode(houstType , "UTF-8"));
			param.put("work_time", workTime);
			// For these seven names, city receives the district wheel's name and no dist key is
			// sent; every other province sends prov, city and dist separately.
			if (mCurrentProviceName.equals("北京") || mCurrentProviceName.equals("天津") || mCurrentProviceName.equals("上海") || mCurrentProviceName.equals("重庆") || mCurrentProviceName.equals("香港") || mCurrentProviceName.equals("澳门") || mCurrentProviceName.equals("台湾")) {
				param.put("prov", URLEncoder.encode(mCurrentProviceName , "UTF-8"));
		    	param.put("city", URLEncoder.encode(mCurrentDistrictName , "UTF-8"));
			}else {
				param.put("prov", URLEncoder.encode(mCurrentProviceName , "UTF-8"));
		    	param.put("city", URLEncoder.encode(mCurrentCityName , "UTF-8"));
		    	param.put("dist", URLEncoder.encode(mCurrentDistrictName , "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// On this exception the map may lack the keys after the failing one, yet the URL is
			// still built and the request still sent.
			e.printStackTrace();
		}
    	// Tools.getDoGetUrl combines the base URL with the parameter map into the address the GET
    	// request uses.
    	String updateUrl=Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(updateUrl, null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jo) {
				try {
					// A reply without status or info throws JSONException, which is only printed,
					// so the user sees no message.
					String status =jo.getString("status");
					String info =jo.getString("info");
					// Status is compared as the string "1"; on success the server's info is shown
					// and MyInviteTender opens while this screen stays on the back stack.
					if (status.equals("1")) {
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(RelaeaseTenderActivity.this, MyInviteTender.class);
						startActivity(intent);
					}else {
						Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley failure, including a server error reply, shows the same network
				// message.
				Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonObjectRequest);
    }
  //获取用户信息经过volley设置
  	public void getUserMessage(){
  		String url="http://203.0.113.1/didifree/Home/Order/getUserInfo";
  		Map<String,String> param=new HashMap<String,String>();
  		param.put("uid", user_id);
  		String updateUrl=Tools.getDoGetUrl(url, param);
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(updateUrl, null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jo) {
				try {
					// If either key is missing the JSONException is printed and neither field is
					// filled.
					String userName =jo.getString("userName");
					String mobile =jo.getString("mobile");
					userName_et.setText(userName);
					no_et.setText(mobile);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		volleyRequestQueue.add(jsonObjectRequest);
  	}
  	//验证手机号
  	private boolean checkString(String s) {
  		// Accepts exactly 11 digits starting with 1 and a second digit from 3 to 9: "13812345678"
  		// passes, "12812345678" and "1381234567" fail.
  		return s.matches("^1[3-9][0-9]\\d{8}$");
  	}
 //判断需求的复选框
  	public String getCheckJobInformation(){
  		// Boxes are checked in fixed form order, each ticked label followed by a comma, so ticking
  		// the first two with labels A and B builds "A,B,".
  		String total="";
  		if (allInclusiveCb.isChecked()) {
			String allInclusiveCbName=allInclusiveCb.getText().toString();
			total=total+allInclusiveCbName+",";
		}
  		if (halfPackCb.isChecked()) {
			String halfPackCbName=halfPackCb.getText().toString();
			total=total+halfPackCbName+",";
		}
  		if (foremanCb.isChecked()) {
			String foremanCbName=foremanCb.getText().toString();
			total=total+foremanCbName+",";
		}
  		if (painterCb.isChecked()) {
			String painterCbName=painterCb.getText().toString();
			total=total+painterCbName+",";
		}
  		if (waterElectricianCb.isChecked()) {
			String waterElectricianCbName=waterElectricianCb.getText().toString();
			total=total+waterElectricianCbName+",";
		}
  		if (carpentryCb.isChecked()) {
			String carpentryCbName=carpentryCb.getText().toString();
			total=total+carpentryCbName+",";
		}
  		if (masonCb.isChecked()) {
			String masonCbName=masonCb.getText().toString();
			total=total+masonCbName+",";
		}
  		if (whiteWorkerCb.isChecked()) {
			String whiteWorkerCbName=whiteWorkerCb.getText().toString();
			total=total+whiteWorkerCbName+",";
		}
  		if (workForceCb.isChecked()) {
			String workForceCbName=workForceCb.getText().toString();
			total=total+workForceCbName+",";
		}
  		if (maintenanceWorkCb.isChecked()) {
			String maintenanceWorkCbName=maintenanceWorkCb.getText().toString();
			total=total+maintenanceWorkCbName+",";
		}
  		if (desingerCb.isChecked()) {
			String desingerCbName=desingerCb.getText().toString();
			total=total+desingerCbName+",";
		}
  		if (otherCb.isChecked()) {
			String otherCbName=otherCb.getText().toString();
			total=total+otherCbName+",";
		}
  		String lastTotal="";
  		// When no box is ticked total keeps its initial value and an empty string is returned;
  		// otherwise the trailing comma is cut, turning "A,B," into "A,B".
  		if (total != "") {
  			lastTotal=total.substring(0, total.length() - 1);
  		}
  		return lastTotal;
  	}
}
