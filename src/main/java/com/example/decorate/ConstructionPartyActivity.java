/*
 * Hosts the company and personal lists as the two pages of a ViewPager, with a tab-like button for
 * each. Tapping a button moves the pager to its page. Swiping fires onPageSelected, which darkens
 * the current page's button and lightens the other. The home button opens UserActivity and the
 * back button finishes this activity.
 */
package com.example.decorate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ConstructionPartyActivity extends FragmentActivity implements View.OnClickListener{
	//声明ViewPager
	private ViewPager viewpager;
	//声明两个按钮
	private LinearLayout companyBtn,personalBtn;
	//声明fragments
	private ArrayList<Fragment> fragments;
	//公司、个人两个碎片的成员变量
	CompanyFragment companyFragment;
	PersonalFragment personalFragment;
	//两个按钮的返回
	private ImageView returnHomePageIv,returnPreviousPageIv;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.construction_party);
		//初始化 
		returnHomePageIv = (ImageView)findViewById(R.id.returnHomePage_iv);
		returnPreviousPageIv = (ImageView)findViewById(R.id.returnPreviousPage_iv);
		//初始化fragment
		companyFragment = new CompanyFragment();
		personalFragment = new PersonalFragment();
		//初始化ViewPager
		viewpager = (ViewPager)findViewById(R.id.vp);
		//初始化按钮
		companyBtn = (LinearLayout)findViewById(R.id.company_btn);
		personalBtn = (LinearLayout)findViewById(R.id.personal_btn);
		//添加监听器
		companyBtn.setOnClickListener(this);
		personalBtn.setOnClickListener(this);
		//添加fragment到数组
		fragments = new ArrayList<Fragment>();
		// The order here fixes the page indexes: the company list is page 0 and the personal list
		// is page 1, matching the button handlers and the color switch.
		fragments.add(companyFragment);
		fragments.add(personalFragment);
		
		//初始化 公司按钮的背景颜色 用performclick方法
		companyBtn.performClick();
		//首页按钮
		returnHomePageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens UserActivity without flags, so this activity stays on the back stack.
				intent.setClass(ConstructionPartyActivity.this,UserActivity.class);
				startActivity(intent);
			}
		});
		//上一页按钮
		returnPreviousPageIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * 从哪个页面跳转过来就回哪个页面
				 * */
				finish();
			}
		});
		
		//设置adapter，使得viewpager能显示自己的碎片
		viewpager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		//给viewpager 添加滑屏监听
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// 根据滑倒的页数，设置按钮的背景颜色 此按钮的颜色随着页数的滑动而变化
				switch (arg0) {
				// The page index passed in is the newly selected page, so the button colors follow
				// both swipes and button taps.
				case 0:
					companyBtn.setBackgroundColor(getResources().getColor(R.color.deepgrey));
					personalBtn.setBackgroundColor(getResources().getColor(R.color.lightgrey));
					break;
				case 1:
					companyBtn.setBackgroundColor(getResources().getColor(R.color.lightgrey));
					personalBtn.setBackgroundColor(getResources().getColor(R.color.deepgrey));
					break;
				// No other index can occur with the two-fragment adapter, so nothing is done.
				default:
					break;
				}
			}
			@Override
			//在切换的时候会触发的方法
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	//监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击公司按钮，viewpager的当前页数设置为0（index从0开始）
		case R.id.company_btn:
			viewpager.setCurrentItem(0);
			break;

		case R.id.personal_btn:
			// Moving to page 1 triggers onPageSelected, which swaps the button colors.
			viewpager.setCurrentItem(1);
		default:
			break;
		}
	}
	//必须实现适配器的方法
	class MyAdapter extends FragmentPagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		//实现碎片的方法
		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment for the page index instead of creating a new one.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// Always two, the size of the fragments list.
			return fragments.size();
		}
		
	}
}
