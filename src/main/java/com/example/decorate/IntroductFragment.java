/*
 * Shows one company's detail page inside a fragment. On creation it reads the company id and login
 * status from the host activity's intent, then starts two Volley requests: one for the company
 * profile and one for the current user's profile. The company reply fills the name, description,
 * address, star rating, avatar and collect label. It also stores the phone number used by the call
 * button and the fid sent with orders, so both actions depend on that reply having arrived. The
 * order button builds a sized dialog form whose fields and checkboxes are sent as one GET request.
 * Every request is tagged with this fragment so onDestroy can cancel any that are still pending.
 */
package com.example.decorate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.caltarel.volleyTool.BitmapCache;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: IntroductFragment
 * @Description: 公司详情 简介界面
 */
public class IntroductFragment extends Fragment implements View.OnClickListener
{
    private TextView name_tv; // 名字
    private TextView indroduce_tv; // 简介
    private TextView address_tv;
    private NetworkImageView headImage_iv;  //头像
    private ImageView star_one; //星星
    private ImageView star_two;
    private ImageView star_three;
    private ImageView star_four;
    private ImageView star_five;
    /**
     * Tapping it dials the mobile number taken from the company reply; it is hidden when status is
     * "3".
     */
    private TextView no_tv;
    /**
     * Opens the order dialog; it is hidden when status is "2" or "3".
     */
    private TextView placeOrderTv; //下单
    /**
     * Its text follows whatever collect status the server last returned, from either the company
     * detail reply or a collect reply.
     */
    private TextView isOrNotCollect_tv; // 是否收藏
    
    
    /**
     * These form views are looked up again each time placeOrder builds the dialog and stay null
     * until then, so getCheckJobInformation and placeOrderDemand can only run after the dialog has
     * been shown.
     */
    private EditText villageName_et; //小区名字
    private EditText userName_et;  //客户人名字
    private EditText roomArea_et;  //房屋面积
    private LinearLayout chooseHouseType_ll;  //户型
    private TextView houstType_tv;
    private EditText workTime_et;  //工期
    private EditText decorateBudget_et;  //预算
    private EditText describe_et;    //简介
    
    private EditText no_et;  //电话号码
    
    private CheckBox allInclusiveCb;      //全包
    private CheckBox halfPackCb;          //半包
    private CheckBox foremanCb;           //工长
    private CheckBox painterCb;
    private CheckBox waterElectricianCb;
    private CheckBox carpentryCb;
    private CheckBox masonCb;
    private CheckBox whiteWorkerCb;       //白铁工
    private CheckBox workForceCb;         //普通劳力
    private CheckBox maintenanceWorkCb;   //维修工
    private CheckBox desingerCb;          //设计师
    private CheckBox otherCb;             //其它
    
    
    /**
     * Read from the activity intent extra "id" and sent as "id" to the detail and collect
     * requests.
     */
    private String id; // 这个id是公司id
    /**
     * Login state from the intent: "1" keeps every action visible, "2" hides ordering, "3" also
     * hides collecting and calling; any other value hides nothing.
     */
    private String status;
    private String realname; 
    /**
     * Filled only from the top-level "fid" field of the company detail reply, then sent with each
     * order.
     */
    private String fid; // 工长id
    /**
     * Shared application-wide queue; every request added here carries this fragment as its tag.
     */
    private RequestQueue mQueue;
    /**
     * Set by the company detail reply and read by callTelephone.
     */
    private String mobile;
    
    
    /**
     * Snapshots of the form's contents, overwritten in placeOrderDemand on each submit.
     */
    private String houstType;
    private String needAll;
    private String userName;
    private String decorateBudget;
    /**
     * Filled first from the user profile reply to prefill the form, then replaced by the typed
     * number on submit, so reopening the dialog prefills the last number entered.
     */
    private String phoneNumber;
    private String describe;
    private String roomArea;
    private String villageName;
    
    
    private SharedPreferences spUserId;
    /**
     * Falls back to an empty string when no user id has been saved, and that value is still sent
     * as "uid".
     */
    private String user_id; // 用户id
    
    private String workTime;
    /**
     * Used only to size the two dialogs as fractions of the screen width and height.
     */
    private Display display;     //屏幕宽高
    /**
     * Kept as a field so the submit reply can dismiss the same dialog that placeOrder opened.
     */
    private Dialog dialog;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.introduct, null);
        // The fragment takes its arguments from the host activity's intent rather than its own
        // arguments bundle.
        Intent intent = getActivity().getIntent();
        id = intent.getStringExtra("id");
        status = intent.getStringExtra("status");// 当前用户的登陆状态
        // 创建Volley请求队列对象
        mQueue = MyApplication.get().getRequestQueue();
        WindowManager windowManager = getActivity().getWindowManager();
        display = windowManager.getDefaultDisplay();
        // The user id comes from the "userId" key of the private "userIdxml" preferences file.
        spUserId = getActivity().getSharedPreferences("userIdxml", Context.MODE_PRIVATE);
        user_id = spUserId.getString("userId", ""); // 取得用户id,
        name_tv = (TextView) view.findViewById(R.id.name_tv);
        indroduce_tv = (TextView) view.findViewById(R.id.indroduce_tv);
        address_tv = (TextView) view.findViewById(R.id.address_tv);
        isOrNotCollect_tv = (TextView) view.findViewById(R.id.isOrNotCollect_tv);
        placeOrderTv = (TextView) view.findViewById(R.id.placeOrder_tv);
        no_tv = (TextView) view.findViewById(R.id.no_tv);
        // All three views route to the single onClick below, which switches on the view id.
        isOrNotCollect_tv.setOnClickListener(this);
        placeOrderTv.setOnClickListener(this);
        no_tv.setOnClickListener(this);

        headImage_iv = (NetworkImageView) view.findViewById(R.id.headImage_iv);
        
        star_one = (ImageView) view.findViewById(R.id.one_iv);
        star_two = (ImageView) view.findViewById(R.id.two_iv);
        star_three = (ImageView) view.findViewById(R.id.three_iv);
        star_four = (ImageView) view.findViewById(R.id.four_iv);
        star_five = (ImageView) view.findViewById(R.id.five_iv);

        // The request only runs asynchronously; the visibility rules below are applied before any
        // reply arrives.
        getCompanyDetailMessage();
        if (status.equals("1"))
        {

        }
        else if (status.equals("2"))
        {
            placeOrderTv.setVisibility(View.GONE);
        }
        
        else if (status.equals("3"))
        {
            placeOrderTv.setVisibility(View.GONE);
            isOrNotCollect_tv.setVisibility(View.GONE);
            no_tv.setVisibility(View.GONE);
        }
        // Fetches the real name and mobile used to prefill the order form; if the form opens
        // before this reply, those fields start empty.
        getPersonalData();
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels every queued or in-flight request tagged with this fragment, so Volley delivers
        // no callbacks to views that are gone.
        mQueue.cancelAll(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.no_tv:
                callTelephone();
                break;
            case R.id.placeOrder_tv:
                placeOrder();
                break;
            case R.id.isOrNotCollect_tv:
                collect();
                break;
        }
    }

    /**
     * 
     * @Method: callTelephone
     * @Description: 拨打电话
     * @return void 返回类型为空
     */
    public void callTelephone()
    {

        // ACTION_DIAL only opens the dialer with the number filled in; the user must still place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                + mobile));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 
     * @Method: getCompanyDetailMessage
     * @Description: 获取工长信息
     * @return void 返回类型为空
     */
    public void getCompanyDetailMessage()
    {

        // The query string is built by Tools.getDoGetUrl from the company id and user id, so the
        // reply can include this user's collect status.
        String url = "http://203.0.113.10/didifree/Home/Worker/ajaxShow";
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        param.put("uid", user_id);
        String updateUrl = Tools.getDoGetUrl(url, param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
                null, new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject jo)
                    {
                        try
                        {
                            // Profile fields come from the nested "info" object, while fid is read
                            // from the top level of the same reply.
                            JSONObject sonJo = jo.getJSONObject("info");
                            String company_name = sonJo.getString("company_name");
                            String address = sonJo.getString("address");
                            String content = sonJo.getString("content");
                            String level = sonJo.getString("level");
                            String head_image = sonJo.getString("head_image");
                            mobile = sonJo.getString("mobile");
                            fid = jo.getString("fid");
                            // The avatar field holds a relative file name, which is appended to
                            // the upload directory to form the full image URL.
                            String completeImage = "http://203.0.113.10/didifree/Uploads/"
                                    + head_image;
                            // This local status is the collect flag from "info2", not the login
                            // status field: "0" sets the collect text and "1" the collected text,
                            // and any other value leaves the label unchanged.
                            JSONObject jo1 = jo.getJSONObject("info2");
                            String status = jo1.getString("status");
                            if (status.equals("0"))
                            {
                                isOrNotCollect_tv.setText("收藏");
                            }
                            else if (status.equals("1"))
                            {
                                isOrNotCollect_tv.setText("已收藏");
                            }

                            // org.json returns a JSON null from getString as the text "null", so
                            // each of these checks shows an empty string instead of that word.
                            if (company_name.equals("null"))
                            {
                                name_tv.setText("");
                            }
                            else
                            {
                                name_tv.setText(company_name);
                            }

                            if (content.equals("null"))
                            {
                                indroduce_tv.setText("");
                            }
                            else
                            {
                                indroduce_tv.setText(content);
                            }

                            if (address.equals("null"))
                            {
                                address_tv.setText("");
                            }
                            else
                            {
                                address_tv.setText(address);
                            }

                            // Level n paints the first n stars with the starlevel drawable. For
                            // example, "3" fills stars one to three and leaves four and five as
                            // laid out. "0" or any value outside "1" to "5" changes none.
                            if (level.equals("0"))
                            {

                            }
                            else if (level.equals("1"))
                            {
                                star_one.setBackgroundResource(R.drawable.starlevel);
                            }
                            else if (level.equals("2"))
                            {
                                star_one.setBackgroundResource(R.drawable.starlevel);
                                star_two.setBackgroundResource(R.drawable.starlevel);
                            }
                            else if (level.equals("3"))
                            {
                                star_one.setBackgroundResource(R.drawable.starlevel);
                                star_two.setBackgroundResource(R.drawable.starlevel);
                                star_three.setBackgroundResource(R.drawable.starlevel);

                            }
                            else if (level.equals("4"))
                            {
                                star_one.setBackgroundResource(R.drawable.starlevel);
                                star_two.setBackgroundResource(R.drawable.starlevel);
                                star_three.setBackgroundResource(R.drawable.starlevel);
                                star_four.setBackgroundResource(R.drawable.starlevel);

                            }
                            else if (level.equals("5"))
                            {
                                star_one.setBackgroundResource(R.drawable.starlevel);
                                star_two.setBackgroundResource(R.drawable.starlevel);
                                star_three.setBackgroundResource(R.drawable.starlevel);
                                star_four.setBackgroundResource(R.drawable.starlevel);
                                star_five.setBackgroundResource(R.drawable.starlevel);

                            }
                            
                            // A new loader with its own BitmapCache is created on each reply; on
                            // failure the view shows defultworker.
                            ImageLoader imageLoader = new ImageLoader(mQueue,new BitmapCache());
                            headImage_iv.setImageUrl(completeImage, imageLoader);
                            headImage_iv.setErrorImageResId(R.drawable.defultworker);
                           
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // The same toast is shown for any Volley error, whether from the network
                        // or from a bad reply.
                        Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
        // The tag lets onDestroy cancel this request through cancelAll(this).
        jsonObjectRequest.setTag(IntroductFragment.this);
        mQueue.add(jsonObjectRequest);
    }

    /**
     * 
     * @Method: collect
     * @Description: 收藏
     * @return void 返回类型为空
     */
    public void collect()
    {

        // Sends the same id and uid pair as the detail request; the new collect state is taken
        // only from the reply.
        String url = "http://203.0.113.10/didifree/Home/Worker/collectAct";
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        param.put("uid", user_id);
        String updateUrl = Tools.getDoGetUrl(url, param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
                null, new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject jo)
                    {
                        try
                        {
                            // "1" shows the collected text; every other status, including
                            // unexpected ones, shows the collect text.
                            String status = jo.getString("status");
                            if (status.equals("1"))
                            {
                                isOrNotCollect_tv.setText("已收藏");
                            }
                            else
                            {
                                isOrNotCollect_tv.setText("收藏");
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
        jsonObjectRequest.setTag(IntroductFragment.this);
        mQueue.add(jsonObjectRequest);
    }

    /**
     * 
     * @Method: placeOrder
     * @Description: 下单
     * @return void 返回类型为空
     */
    public void placeOrder()
    {
        // 将布局文件弹出一个dialog窗口
        dialog = new Dialog(getActivity());
        // The no-title feature must be requested before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        dialog.setContentView(R.layout.place_order);

        Window dialogKindWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogKindWindow.getAttributes();
        // With gravity at the top left, x and y are offsets from that corner. On a 1080-pixel-wide
        // screen, x is 54 and the width is 972, so the form is centred horizontally. It sits 100
        // pixels from the top and takes 80% of the screen height.
        dialogKindWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        lp.x = (int) (display.getWidth() * 0.05);
        lp.y = 100;
        lp.height = (int) (display.getHeight() * 0.8);
        lp.width = (int) (display.getWidth() * 0.9);
        dialogKindWindow.setAttributes(lp);
        // Tapping outside or pressing back closes the form and discards its input; the views are
        // recreated on the next open.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        villageName_et = (EditText) dialog.findViewById(R.id.villageName_et);
        userName_et = (EditText) dialog.findViewById(R.id.userName_et);
        roomArea_et = (EditText) dialog.findViewById(R.id.roomArea_et);
        chooseHouseType_ll = (LinearLayout) dialog.findViewById(R.id.chooseHouseType_ll);
        houstType_tv = (TextView) dialog.findViewById(R.id.houstType_tv);
        workTime_et = (EditText) dialog.findViewById(R.id.workTime_et);
        decorateBudget_et = (EditText) dialog.findViewById(R.id.decorateBudget_et);
        no_et = (EditText) dialog.findViewById(R.id.no_et);
        describe_et = (EditText) dialog.findViewById(R.id.describe_et);
        allInclusiveCb = (CheckBox) dialog.findViewById(R.id.allInclusive_cb);
        halfPackCb = (CheckBox) dialog.findViewById(R.id.halfPack_cb);
        foremanCb = (CheckBox) dialog.findViewById(R.id.foreman_cb);
        painterCb = (CheckBox) dialog.findViewById(R.id.painter_cb);
        waterElectricianCb = (CheckBox) dialog.findViewById(R.id.waterElectrician_cb);
        carpentryCb = (CheckBox) dialog.findViewById(R.id.carpentry_cb);
        masonCb = (CheckBox) dialog.findViewById(R.id.mason_cb);
        whiteWorkerCb = (CheckBox) dialog.findViewById(R.id.whiteWorker_cb);
        workForceCb = (CheckBox) dialog.findViewById(R.id.workForce_cb);
        maintenanceWorkCb = (CheckBox) dialog.findViewById(R.id.maintenanceWork_cb);
        desingerCb = (CheckBox) dialog.findViewById(R.id.desinger_cb);
        otherCb = (CheckBox) dialog.findViewById(R.id.other_cb);

        // Prefills from the user profile reply; both values stay null, leaving the fields empty,
        // if that reply has not arrived.
        userName_et.setText(realname);
        no_et.setText(phoneNumber);
        chooseHouseType_ll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Declared final so the item listener below can index it; the chosen text itself
                // becomes the houstType parameter.
                final String[] kinds =
                    { "1室1厅1卫", "2室1厅1卫", "3室1厅1卫", "2室2厅1卫", "3室2厅1卫",
                            "4室2厅2卫" };// 显示列表
                Dialog kindDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("请选择你的户型").setItems(kinds,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        // which is the tapped row's index, for example 2 selects
                                        // the third entry.
                                        houstType_tv.setText(kinds[which]);
                                    }
                                }).create();
                kindDialog.show();

                // Sized like the order form but at 70% of the screen height, so it stays within
                // the form's area.
                Window dialogKindWindow = kindDialog.getWindow();
                WindowManager.LayoutParams lp = dialogKindWindow.getAttributes();
                dialogKindWindow.setGravity(Gravity.LEFT | Gravity.TOP);
                lp.x = (int) (display.getWidth() * 0.05);
                lp.y = 100;
                lp.height = (int) (display.getHeight() * 0.7);
                lp.width = (int) (display.getWidth() * 0.9);
                dialogKindWindow.setAttributes(lp);
                kindDialog.setCanceledOnTouchOutside(true);
                kindDialog.setCancelable(true);

            }
        });

        // Cancel only dismisses; nothing typed is saved except what a later submit copies into the
        // fields.
        Button btCancel = (Button) dialog.findViewById(R.id.cancel_bt);
        btCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dialog.dismiss();
            }
        });
        Button submit = (Button) dialog.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog stays open until the server answers with status "1".
                placeOrderDemand();
            }
        });

    }

    public void placeOrderDemand()
    {
        // Every form value is read as raw text with no validation, so empty fields are sent as
        // empty parameters.
        villageName = villageName_et.getText().toString();
        userName = userName_et.getText().toString();
        roomArea = roomArea_et.getText().toString();
        houstType = houstType_tv.getText().toString();
        workTime = workTime_et.getText().toString();
        decorateBudget = decorateBudget_et.getText().toString();
        phoneNumber = no_et.getText().toString();
        describe = describe_et.getText().toString();
        // The chosen job types are sent as one comma-separated string under "CheckAll".
        needAll = getCheckJobInformation();
        String url = "http://203.0.113.10/didifree/Home/Order/demand";
        Map<String, String> param = new HashMap<String, String>();
        // Free-text fields are URL-encoded as UTF-8 here, while budget, mobile, area and work_time
        // go to Tools.getDoGetUrl unencoded. UTF-8 is a charset every Java runtime must support,
        // so the catch block is not expected to run.
        try
        {
            param.put("uid", user_id);
            param.put("fid", fid);
            param.put("CheckAll", URLEncoder.encode(needAll, "UTF-8"));
            param.put("userName", URLEncoder.encode(userName, "UTF-8"));
            param.put("budget", decorateBudget);
            param.put("mobile", phoneNumber);
            param.put("msg", URLEncoder.encode(describe, "UTF-8")); // 简介描述
            param.put("area", roomArea);
            param.put("houstType", URLEncoder.encode(houstType, "UTF-8"));
            param.put("work_time", workTime);
            param.put("community_name", URLEncoder.encode(villageName, "UTF-8"));

        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        String updateUrl = Tools.getDoGetUrl(url, param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
                null, new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject jo)
                    {
                        try
                        {
                            String status = jo.getString("status");
                            String info = jo.getString("info");
                            // The server's info text is shown in both cases; only status "1"
                            // closes the form, so a rejected order keeps the user's input for
                            // correction.
                            if (status.equals("1"))
                            {
                                Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                            else
                            {
                                Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
        // Tagged like the other requests so a submit still in flight is cancelled when the
        // fragment is destroyed.
        jsonObjectRequest.setTag(IntroductFragment.this);
        mQueue.add(jsonObjectRequest);
    }


    /**
     * Builds the CheckAll value from the visible labels of the checked boxes, in the fixed order
     * they appear below, not in the order they were ticked.
     */
    public String getCheckJobInformation()
    {
        // Each checked label is followed by a comma. For example, with the foreman and painter
        // boxes checked, total becomes "A,B," and the trailing comma is then cut to give "A,B".
        String total = "";
        if (allInclusiveCb.isChecked())
        {
            String allInclusiveCbName = allInclusiveCb.getText().toString();
            total += allInclusiveCbName + ",";
        }
        if (halfPackCb.isChecked())
        {
            String halfPackCbName = halfPackCb.getText().toString();
            total += halfPackCbName + ",";
        }
        if (foremanCb.isChecked())
        {
            String foremanCbName = foremanCb.getText().toString();
            total += foremanCbName + ",";
        }
        if (painterCb.isChecked())
        {
            String painterCbName = painterCb.getText().toString();
            total += painterCbName + ",";
        }
        if (waterElectricianCb.isChecked())
        {
            String waterElectricianCbName = waterElectricianCb.getText().toString();
            total += waterElectricianCbName + ",";
        }
        if (carpentryCb.isChecked())
        {
            String carpentryCbName = carpentryCb.getText().toString();
            total += carpentryCbName + ",";
        }
        if (masonCb.isChecked())
        {
            String masonCbName = masonCb.getText().toString();
            total += masonCbName + ",";
        }
        if (whiteWorkerCb.isChecked())
        {
            String whiteWorkerCbName = whiteWorkerCb.getText().toString();
            total += whiteWorkerCbName + ",";
        }
        if (workForceCb.isChecked())
        {
            String workForceCbName = workForceCb.getText().toString();
            total += workForceCbName + ",";
        }
        if (maintenanceWorkCb.isChecked())
        {
            String maintenanceWorkCbName = maintenanceWorkCb.getText().toString();
            total += maintenanceWorkCbName + ",";
        }
        if (desingerCb.isChecked())
        {
            String desingerCbName = desingerCb.getText().toString();
            total += desingerCbName + ",";
        }
        if (otherCb.isChecked())
        {
            String otherCbName = otherCb.getText().toString();
            total += otherCbName + ",";
        }
        // If no box is checked, total stays the empty literal and an empty string is returned.
        String lastTotal = "";
        if (total != "")
        {
            lastTotal = total.substring(0, total.length() - 1);
        }
        return lastTotal;
    }
    
    /**
     * 
     * @Method: getPersonalData
     * @Description: 获得用户数据
     * @return void 返回类型为空
     */
    public void getPersonalData()
    {

        // Only the user id is sent; the reply is read at the top level, with no nested "info"
        // object.
        String url = "http://203.0.113.10/didifree/Home/User/getUserInfo";
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", user_id);
        String updateUrl = Tools.getDoGetUrl(url, param);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
                null, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject jo)
                    {
                        try
                        {
                            // If "realname" is missing, the exception skips the mobile read as
                            // well, so both fields keep their earlier values.
                            realname = jo.getString("realname");
                            phoneNumber = jo.getString("mobile");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
        jsonObjectRequest.setTag(IntroductFragment.this);
        mQueue.add(jsonObjectRequest);
    }  
}
