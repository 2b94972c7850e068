/*
 * Lets a user enter a new worker's name, phone number, years of work, a description and one or
 * more job types, then sends them to a server endpoint through the shared Volley request queue.
 * onCreate binds the views, reads the stored user id and wires three click listeners. The save
 * listener copies the form into member fields, validates them and only then calls addUserMessage,
 * which reads those same fields, so the fields must be filled before that call. On a success
 * status from the server the screen opens ManageWorkActivity.
 */
package com.caltarel.worker.decorate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.decorate.R;
import com.caltarel.volleyTool.MyApplication;
import com.caltarel.volleyTool.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkActivity extends Activity {

    /**
     * The twelve job choices; getCheckJobInformation joins the labels of the checked ones in this
     * declaration order.
     */
    private CheckBox allInclusiveCb,halfPackCb,foremanCb,painterCb,waterElectricianCb,
                     carpentryCb,masonCb,whiteWorkerCb,workForceCb,maintenanceWorkCb,desingerCb,otherCb;
    /**
     * Snapshot of the form taken on each save click; addUserMessage builds its parameters from
     * these, not from the views.
     */
    private String name,phoneNo,workAge,checkAll,descripe,user_id;
    private ImageView returnHomePageIv,returnPreviousPageIv;
    private Button saveBt;
    private EditText nameEt,noEt,workAgeEt,descripeEt;
    private SharedPreferences spUserId;//存储Id
    private RequestQueue volleyRequestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_work);
        //获得volleyRequestQueue对象
        volleyRequestQueue = MyApplication.get().getRequestQueue();

        spUserId = this.getSharedPreferences("userIdxml",
                Context.MODE_PRIVATE);
        //用户工长id
        user_id = spUserId.getString("userId","");

        allInclusiveCb = (CheckBox) findViewById(R.id.allInclusive_cb);
        halfPackCb = (CheckBox) findViewById(R.id.halfPack_cb);
        foremanCb = (CheckBox) findViewById(R.id.foreman_cb);
        painterCb = (CheckBox) findViewById(R.id.painter_cb);
        waterElectricianCb = (CheckBox) findViewById(R.id.waterElectrician_cb);
        carpentryCb = (CheckBox) findViewById(R.id.carpentry_cb);
        masonCb = (CheckBox) findViewById(R.id.mason_cb);
        whiteWorkerCb = (CheckBox) findViewById(R.id.whiteWorker_cb);
        workForceCb = (CheckBox) findViewById(R.id.workForce_cb);
        maintenanceWorkCb = (CheckBox) findViewById(R.id.maintenanceWork_cb);
        desingerCb = (CheckBox) findViewById(R.id.desinger_cb);
        otherCb = (CheckBox) findViewById(R.id.other_cb);
        saveBt = (Button) findViewById(R.id.save_bt);
        nameEt = (EditText) findViewById(R.id.name_et);
        noEt = (EditText) findViewById(R.id.no_et);
        workAgeEt = (EditText) findViewById(R.id.workAge_et);
        descripeEt = (EditText) findViewById(R.id.descripe_et);
        returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
        returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
        // Starts WorkActivity on top of this screen without finishing it, unlike the back arrow
        // below.
        returnHomePageIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(AddWorkActivity.this, WorkActivity.class);
                startActivity(intent);
            }
        });
        returnPreviousPageIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //返回上一个界面
                finish();
            }
        });
        saveBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                name = nameEt.getText().toString();
                phoneNo = noEt.getText().toString();
                workAge = workAgeEt.getText().toString();
                descripe = descripeEt.getText().toString();
                checkAll = getCheckJobInformation();
                // The description is optional; name, phone, work age and at least one job choice
                // are required.
                if (TextUtils.isEmpty(name) ||TextUtils.isEmpty(phoneNo)
                        ||TextUtils.isEmpty(workAge)||TextUtils.isEmpty(checkAll)) {
                    // Only the first missing item in the order name, phone, work age, job choice
                    // gets a toast, so the user fixes one field per click.
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(getApplicationContext(),"请填写姓名",Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(phoneNo)) {
                        Toast.makeText(getApplicationContext(),"请填写电话",Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(workAge)) {
                        Toast.makeText(getApplicationContext(),"请填写工龄",Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(checkAll)) {
                        Toast.makeText(getApplicationContext(),"请选择需求",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Format is checked only after all required fields are present, so an empty
                    // phone number never reaches checkString.
                    if (checkString(phoneNo)) {
                        addUserMessage();
                    }else {
                        Toast.makeText(getApplicationContext(), "手机号的格式错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }
    /**
     * The request goes to a fixed server address and reads the member fields set by the save
     * click.
     */
    public void addUserMessage(){
        String addWorkMessageURL = "http://203.0.113.1/didifree/Home/Foreman/addNewWorkerAct";
        Map<String, String> param = new HashMap<String, String>();
        // Free text fields are URL-encoded as UTF-8, while the phone number and work age go in
        // raw. If encoding throws, the trace is printed and the request still goes out with only
        // the parameters put before the failure.
        try {
            param.put("fid", user_id);
            param.put("worker_name", URLEncoder.encode(name,"UTF-8"));
            param.put("mobile", phoneNo);
            param.put("worker_age", workAge);
            param.put("needAll",URLEncoder.encode(checkAll,"UTF-8"));
            param.put("msg", URLEncoder.encode(descripe,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Tools.getDoGetUrl combines the base address and the parameter map into the request URL.
        String updateUrl = Tools.getDoGetUrl(addWorkMessageURL,param);
        // A null request body makes Volley send this as a GET, so all data travels in the URL
        // built above.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(updateUrl,
                null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jo) {
                        try {
                            String status = jo.getString("status");
                            String msg = jo.getString("msg");
                            // The server's status is compared as the string "1"; any other value
                            // shows the server message and keeps the user on this screen.
                            if (status.equals("1")) {
                                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AddWorkActivity.this,ManageWorkActivity.class);
                                startActivity(intent);
                            }else {
                                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error, including server error codes, is reported to the user
                        // as a network connection problem.
                        Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();

                    }
                });

        volleyRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Returns the labels of checked boxes in a fixed order separated by commas, or an empty string
     * when none is checked, which the save handler treats as a missing job choice.
     */
    public String getCheckJobInformation(){
        String total = "";

        if(allInclusiveCb.isChecked()){
            String allInclusiveCbName = allInclusiveCb.getText().toString();
            total = total + allInclusiveCbName + ",";
        }
        if(halfPackCb.isChecked()){
            String halfPackCbName = halfPackCb.getText().toString();
            total = total + halfPackCbName + ",";
        }
        if(foremanCb.isChecked()){
            String foremanCbName = foremanCb.getText().toString();
            total = total + foremanCbName + ",";
        }
        if(painterCb.isChecked()){
            String painterCbName = painterCb.getText().toString();
            total = total + painterCbName + ",";
        }
        if(waterElectricianCb.isChecked()){
            String waterElectricianCbName = waterElectricianCb.getText().toString();
            total = total +  waterElectricianCbName + ",";
        }
        if(carpentryCb.isChecked()){
            String carpentryCbName = carpentryCb.getText().toString();
            total = total + carpentryCbName + ",";
        }
        if(masonCb.isChecked()){
            String masonCbName = masonCb.getText().toString();
            total = total + masonCbName + ",";
        }
        if(whiteWorkerCb.isChecked()){
            String whiteWorkerCbName = whiteWorkerCb.getText().toString();
            total = total + whiteWorkerCbName + ",";
        }
        if(workForceCb.isChecked()){
            String workForceCbName = workForceCb.getText().toString();
            total = total + workForceCbName + ",";
        }
        if(maintenanceWorkCb.isChecked()){
            String maintenanceWorkCbName = maintenanceWorkCb.getText().toString();
            total = total + maintenanceWorkCbName + ",";
        }
        if(desingerCb.isChecked()){
            String desingerCbName = desingerCb.getText().toString();
            total = total +  desingerCbName + ",";
        }
        if(otherCb.isChecked()){
            String otherCbName = otherCb.getText().toString();
            total = total + otherCbName + ",";
        }
        // nothing selected: no trailing comma to strip
        if (total.length() == 0) {
            return total;
        }
        // Drops the trailing comma left by the checks above. For example, two checked boxes with
        // labels A and B give "A,B," and become "A,B".
        String lastTotal = total.substring(0, total.length() - 1);
        return lastTotal;
    }
    /**
     * Accepts exactly eleven digits: a leading 1, a second digit from 3 to 9, then nine more
     * digits. For example 13812345678 matches, while 12812345678 (second digit 2) and 1381234567
     * (ten digits) do not.
     */
    private boolean checkString(String chkPhoneNumber) {
        Pattern pp=Pattern.compile("^1[3-9][0-9]\\d{8}$");
        return pp.matcher(chkPhoneNumber).matches();
    }
}
