/*
 * Detail screen whose only behavior is two header icons: one opens WorkActivity, the other
 * finishes this screen.
 */
package com.caltarel.worker.decorate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.decorate.R;

public class DetailLastActivitysWorkActivity extends Activity {

	private ImageView returnHomePageIv;
	private ImageView returnPreviousPageIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detaillastactivityswork);

		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);

		returnHomePageIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DetailLastActivitysWorkActivity.this,
						WorkActivity.class);
				// This screen is not finished here, so it stays below the newly opened
				// WorkActivity.
				startActivity(intent);
			}
		});

		returnPreviousPageIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen started this one.
				DetailLastActivitysWorkActivity.this.finish();
			}
		});

	}
}
