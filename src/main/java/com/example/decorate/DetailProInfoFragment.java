/*
 * Shows three fragment pages in a swipeable ViewPager, with three buttons that jump straight to a
 * page. onCreate builds the fragments list in page order and routes the three buttons to this
 * activity's onClick, which maps each button id to a page index. It then gives the pager a
 * FragmentPagerAdapter that serves its pages from that same list. Two header images either open
 * UserActivity or finish this screen.
 */
package com.example.decorate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

public class DetailProInfoFragment extends FragmentActivity implements OnClickListener {

	private ImageView returnHomePageIv, returnPreviousPageIv;// 首页、返回上一页

	private ViewPager viewpager;
	/**
	 * Page order of the pager is index 0 introduction, 1 document, 2 appraise; the indexes in
	 * onClick and the positions in MyAdapter both depend on this order.
	 */
	private ArrayList<Fragment> fragments;// 保存用来展示的Fragment
	private Button introductBtn, caseBtn, appraiseBtn;
	IntroductFragment introductFragment;
	DocumentFragment documentFragment;
	AppraiseFragment appraiseFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_proinfo);
		
		returnHomePageIv = (ImageView) findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView) findViewById(R.id.returnPreviousPage_iv);
		
		appraiseFragment = new AppraiseFragment();
		documentFragment = new DocumentFragment();
		introductFragment = new IntroductFragment();

		viewpager = (ViewPager) findViewById(R.id.vp);
		introductBtn = (Button) findViewById(R.id.introduct_btn);
		caseBtn = (Button) findViewById(R.id.case_btn);
		appraiseBtn = (Button) findViewById(R.id.appraise_btn);
		
		introductBtn.setOnClickListener(this);
		caseBtn.setOnClickListener(this);
		appraiseBtn.setOnClickListener(this);
		
		fragments = new ArrayList<Fragment>();
		// 保存所有要显示的Fragment，正确的顺序
		fragments.add(introductFragment);
		fragments.add(documentFragment);
		fragments.add(appraiseFragment);
		
		// performClick runs onClick at once with the introduct button, so the pager is asked for
		// page 0.
		introductBtn.performClick();// 切换初始布局

		this.returnHomePageIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// UserActivity is started on top with no intent flags, so this screen stays below
				// it in the back stack.
				intent.setClass(DetailProInfoFragment.this, UserActivity.class);
				startActivity(intent);
			}
		});
		
		this.returnPreviousPageIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
			
		// The adapter reads the fragments list on demand, so the list must be filled before this
		// call; the support FragmentManager matches the support-library fragments it holds.
		viewpager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		//条目被选择监听
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					break;

				default:
					break;
				}
			}
			//当界面在滚动时执行
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		// Each tab button maps to one page index; any other view id falls through and changes
		// nothing.
		switch (v.getId()) {
		case R.id.introduct_btn:
			viewpager.setCurrentItem(0);
			break;
		case R.id.case_btn:
			viewpager.setCurrentItem(1);
			break;
		case R.id.appraise_btn:
			viewpager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	
	//创建ViewPager的适配器
	class MyAdapter extends FragmentPagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// FragmentPagerAdapter calls this only when it has no stored fragment for the
			// position, so the instances kept in the list are the ones shown.
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			// Three pages here, so the positions passed to getItem range from 0 to 2.
			return fragments.size();
		}				
	}
	
}
