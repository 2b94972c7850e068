/*
 * Shows the trackservice layout with two navigation buttons: one starts UserActivity, and the
 * other finishes this activity to return to the previous screen.
 */
package com.example.decorate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class TrackServiceActivity extends Activity {

	private ImageView returnHomePageIv;
	private ImageView returnPreviousPageIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trackservice);

		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);

		returnHomePageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// UserActivity is started on top of this screen, so this screen stays in the back
				// stack.
				intent.setClass(TrackServiceActivity.this, UserActivity.class);
				startActivity(intent);
			}
		});

		returnPreviousPageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
