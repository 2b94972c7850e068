/*
 * Serves as the entry screen, reading two saved ids from private preferences. When exactly one id
 * is non-empty, it starts the screen for that role; otherwise it only shows the chooser. All three
 * chooser views share onClick, which opens LoginActivity with a LoginSign extra of "1" or "2", or
 * opens the visitor browse screen.
 */
package com.example.decorate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.worker.decorate.WorkActivity;

/*
 *类用途描述：3个不同宣传画面登录入口
 * 
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private ImageView user_iv;
	private ImageView worker_iv;
	private TextView visitor_tv;

	private SharedPreferences spLaborPartyId;
	private String laborPartyId;

	private SharedPreferences spConstructionPartyId;
	private String constructionPartyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Each id lives in its own preferences file. A missing key reads as an empty string, which
		// the checks below treat as absent.
		spLaborPartyId = MainActivity.this.getSharedPreferences(
				"laborPartyIdxml", MODE_PRIVATE);
		laborPartyId = spLaborPartyId.getString("laborPartyId", "");

		spConstructionPartyId = MainActivity.this.getSharedPreferences(
				"constructionPartyIdxml", MODE_PRIVATE);
		constructionPartyId = spConstructionPartyId.getString(
				"constructionPartyId", "");

		// Only a labor id opens UserActivity, and only a construction id opens WorkActivity. If
		// both ids or neither are set, nothing starts. This activity is not finished, so it stays
		// beneath whichever screen starts.
		if (!laborPartyId.equals("") && constructionPartyId.equals("")) {
			Intent intent = new Intent(MainActivity.this, UserActivity.class);
			startActivity(intent);
		} else if (laborPartyId.equals("") && !constructionPartyId.equals("")) {
			Intent intent = new Intent(MainActivity.this, WorkActivity.class);
			startActivity(intent);
		} 

		// Listeners are attached on every path, including after a redirect above, so the chooser
		// still responds when the user comes back to it.
		user_iv = (ImageView) findViewById(R.id.user_iv);
		worker_iv = (ImageView) findViewById(R.id.worker_iv);
		visitor_tv = (TextView) findViewById(R.id.visitor_tv);
		user_iv.setOnClickListener(this);
		worker_iv.setOnClickListener(this);
		visitor_tv.setOnClickListener(this);

	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.user_iv:
			// 装修业主登陆
			Intent intentOne = new Intent();
			// LoginSign tells LoginActivity which entry was picked: "1" for this image and "2" for
			// the worker image.
			intentOne.putExtra("LoginSign", "1");
			intentOne.setClass(MainActivity.this, LoginActivity.class);
			startActivity(intentOne);
			break;

		case R.id.worker_iv:
			Intent intentTwo = new Intent();
			intentTwo.putExtra("LoginSign", "2");
			intentTwo.setClass(MainActivity.this, LoginActivity.class);
			startActivity(intentTwo);
			break;
		case R.id.visitor_tv:
			// 游客
			Intent intent = new Intent(MainActivity.this,
					VisitorBrowseActivity.class);
			startActivity(intent);
			break;

		}
	}

}
