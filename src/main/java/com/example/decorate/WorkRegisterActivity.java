/*
 * Two-page pager that switches between a personal and a company registration fragment, and each
 * button jumps to its page: 0 for personal, 1 for company. Both fragments are created once in
 * onCreate and kept in a list that the inner adapter serves by position, so list order sets page
 * order. The page-change listener takes no action on any event.
 */
package com.example.decorate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

/**
 * 个人申请和公司申请页面切换页面
 */
public class WorkRegisterActivity extends FragmentActivity implements View.OnClickListener{

	CompanyRegisterFragment companyRegisterFragment;
	PersonalRegisterFragment personalRegisterFragment;
	private ViewPager viewpager;
	private Button personalRegisterBt,companyRegisterBt;
	private ArrayList<Fragment> fragments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_register);
		
		personalRegisterFragment = new PersonalRegisterFragment();
		companyRegisterFragment = new CompanyRegisterFragment();
		
		viewpager = (ViewPager)findViewById(R.id.vp);
		
		personalRegisterBt = (Button)findViewById(R.id.personalRegister_bt);
		companyRegisterBt = (Button)findViewById(R.id.companyRegister_bt);
		
		personalRegisterBt.setOnClickListener(this);
		companyRegisterBt.setOnClickListener(this);
		
		fragments = new ArrayList<Fragment>();
		fragments.add(personalRegisterFragment);
		// List order is page order: the personal form is page 0 and the company form is page 1,
		// matching the button cases in onClick.
		fragments.add(companyRegisterFragment);
		
		// Runs before setAdapter, so setCurrentItem(0) hits a pager with no adapter yet; once the
		// adapter is attached, the pager still opens on page 0, the personal form.
		personalRegisterBt.performClick();
		viewpager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Only a default case exists, so swiping to either page triggers nothing here.
				switch (position) {
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.personalRegister_bt:
			viewpager.setCurrentItem(0);
			break;
		case R.id.companyRegister_bt:
			viewpager.setCurrentItem(1);
			break;
		}
		
	}
	
	class MyAdapter extends FragmentPagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions are 0 or 1, since getCount returns the list size of two.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}
}
