/*
 * Shows the paynotsuccess layout; the back image finishes this activity, and the home image starts
 * UserActivity.
 */
package com.example.decorate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class PayNotSuccessActivity extends Activity{
	private ImageView returnHomePageIv,returnPreviousPageIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paynotsuccess);
		returnHomePageIv = (ImageView)findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		returnHomePageIv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The plain intent sets no flags, so this activity is kept on the back stack below
				// the UserActivity it starts.
				Intent intent = new Intent();
				intent.setClass(PayNotSuccessActivity.this, UserActivity.class);
				startActivity(intent);
			}
		});
		returnPreviousPageIv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
    }
}
