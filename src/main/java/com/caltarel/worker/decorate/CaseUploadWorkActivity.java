/*
 * Screen where a contractor uploads a case made of a community name, a description and one
 * picture. Tapping the picture opens the system content picker, and the chosen image is copied
 * into a cache file that becomes the upload's file part. Upload needs a community name and a
 * picked picture, then sends the stored user id, both texts and the image as one multipart POST
 * through the shared queue. Every reply's info text is shown, and status "1" opens the personal
 * case page.
 */
package com.caltarel.worker.decorate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.decorate.R;
import com.caltarel.volleyTool.MultipartJsonRequest;
import com.caltarel.volleyTool.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 施工方案例上传
 */
public class CaseUploadWorkActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult checks to recognise the picker's answer.
	 */
	private static final int CHOOSE_IMAGE = 1;
	private ImageView returnHomePageIv, returnPreviousPageIv, caseImageIv;
	private EditText shequNameEt, contentEt;
	private Button uploadBt;
	private RequestQueue volleyRequestQueue;
	private SharedPreferences spUserId;
	private String user_id;
	// 选中的图片在缓存目录中的副本
	private File imageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_upload_work);
		volleyRequestQueue = MyApplication.get().getRequestQueue();
		// Same preferences file and key the other screens read; the id is empty if none was saved.
		spUserId = getSharedPreferences("userIdxml", MODE_PRIVATE);
		user_id = spUserId.getString("userId", "");

		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		caseImageIv = (ImageView) findViewById(R.id.caseImage_iv);
		shequNameEt = (EditText) findViewById(R.id.shequName_et);
		contentEt = (EditText) findViewById(R.id.content_et);
		uploadBt = (Button) findViewById(R.id.upload_bt);
		returnHomePageIv.setOnClickListener(this);
		returnPreviousPageIv.setOnClickListener(this);
		caseImageIv.setOnClickListener(this);
		uploadBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Home starts WorkActivity as a new screen instead of finishing this one.
		case R.id.returnHomePage_iv:
			Intent intent = new Intent();
			intent.setClass(CaseUploadWorkActivity.this, WorkActivity.class);
			startActivity(intent);
			break;
		case R.id.returnPreviousPage_iv:
			finish();
			break;
		// 选择图片
		case R.id.caseImage_iv:
			Intent intentImage = new Intent(Intent.ACTION_GET_CONTENT);
			intentImage.setType("image/*");
			startActivityForResult(intentImage, CHOOSE_IMAGE);
			break;
		case R.id.upload_bt:
			// Checked in order, name before picture; the description may be empty.
			if (TextUtils.isEmpty(shequNameEt.getText().toString())) {
				Toast.makeText(getApplicationContext(), "小区名称不能为空", Toast.LENGTH_SHORT).show();
			} else if (imageFile == null) {
				Toast.makeText(getApplicationContext(), "请选择图片", Toast.LENGTH_SHORT).show();
			} else {
				uploadCase();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing result leaves any earlier picture in place.
		if (requestCode == CHOOSE_IMAGE && resultCode == RESULT_OK && data != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// Every pick overwrites this one cache file, so only the latest picture is kept,
				// named case.jpg whatever its format.
				File file = new File(getCacheDir(), "case.jpg");
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
				// Set only once the copy has finished, so an IOException keeps the previous
				// choice, or null, and the upload check still refuses.
				imageFile = file;
				// Decodes the copied file at full size for the preview.
				caseImageIv.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 上传案例
	public void uploadCase() {
		String url = "http://203.0.113.10/app/Home/Worker/uploadCase";
		MultipartJsonRequest request = new MultipartJsonRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jo) {
				try {
					// A reply without status or info throws here; the exception is printed and no
					// toast appears.
					String status = jo.getString("status");
					String info = jo.getString("info");
					Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
					if (status.equals("1")) {
						Intent intent = new Intent(CaseUploadWorkActivity.this, PersonalCaseWorkActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every Volley failure lands here, including a ParseError from a reply that is not
				// JSON.
				Toast.makeText(getApplicationContext(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
			}
		});
		// The user id goes out under "fid", the same field name the profile request uses.
		request.addStringUpload("fid", user_id);
		request.addStringUpload("shequ_name", shequNameEt.getText().toString());
		request.addStringUpload("content", contentEt.getText().toString());
		request.addFileUpload("image", imageFile);
		volleyRequestQueue.add(request);
	}
}
