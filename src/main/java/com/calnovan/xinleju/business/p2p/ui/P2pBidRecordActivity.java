/*
 * Bid-record screen with five tabs: a RadioGroup of tab buttons above a ViewPager holding five
 * P2pBidRecordFragment_Biding pages built with indexes 0 to 4. Checking a radio button moves the
 * pager to the matching page. Selecting a page checks the matching button and slides a cursor
 * image under it, so the two controls stay in step. setupData starts everything by calling
 * initView.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;

import java.util.ArrayList;

//投标记录页面
@SuppressWarnings("deprecation")
public class P2pBidRecordActivity extends NetWorkActivity {

	ViewPager mPager;// 页卡内容
	ArrayList<Fragment> fragmentList; // Fragment容器
	RadioGroup group;
	ImageView cursor;
	/**
	 * Left margin that centres the cursor inside one fifth of the screen width; set in
	 * InitImageView.
	 */
	float offset=0.0f;// 动画图片偏移量
	/**
	 * Page the cursor currently sits under; used as the start of the next slide animation.
	 */
	int currIndex = 0;
	int bmpW = 0;// 动画图片宽度

	private void initView() {
		group = (RadioGroup) findViewById(R.id.tabs);
		// Checked before the listener is attached, so it does not ask mPager to move while mPager
		// is still unset.
		group.check(R.id.p2p_bidrecord_tabs_all);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) { // 匹配 所选radio的id
				case R.id.p2p_bidrecord_tabs_all:
					mPager.setCurrentItem(0);
					break;
				case R.id.p2p_bidrecord_tabs_biding:
					mPager.setCurrentItem(1);
					break;
				case R.id.p2p_bidrecord_tabs_bid_finish:
					mPager.setCurrentItem(2);
					break;
				case R.id.p2p_bidrecord_tabs_backing:
					mPager.setCurrentItem(3);
					break;
				case R.id.p2p_bidrecord_tabs_back_finish:
					mPager.setCurrentItem(4);
					break;
				}

			}
		});
		// Order matters: MyOnPageChangeListener computes its step from offset and bmpW when it is
		// constructed, so InitImageView has to run before InitViewPager creates it.
		InitImageView();
		InitViewPager();
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.p2p_bidreocrd_vPager);
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new P2pBidRecordFragment_Biding(0));
		fragmentList.add(new P2pBidRecordFragment_Biding(1));
		fragmentList.add(new P2pBidRecordFragment_Biding(2));
		fragmentList.add(new P2pBidRecordFragment_Biding(3));
		fragmentList.add(new P2pBidRecordFragment_Biding(4));
		mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList));

		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
	}

	

	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.p2p_bidrecord_viewpage_cursor);
		// The drawable is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// The arithmetic is integer before the float store: with screenW 1080 and bmpW 96, 1080 /
		// 5 = 216, 216 - 96 = 120, 120 / 2 = 60.
		offset = (screenW / 5 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 为选项卡绑定监听器
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Width of one tab: with the example above, 60 * 2 + 96 = 216, exactly one fifth of 1080.
		 */
		float one = offset * 2 + bmpW;// 移动一页的偏移量
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		// 改变UI选中状态	
		@Override
		public void onPageSelected(int position) {
			// Slides from the previous page's slot to the new one, e.g. page 1 to page 3 moves x
			// from 216 to 648; currIndex is updated next so the following slide starts here.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			// Keeps the cursor at its end position after the animation, since the image matrix
			// itself is not moved.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			// Same id-to-position mapping as the tab listener in initView; a change to one must be
			// made in both.
			switch (position) {
			case 0:
				group.check(R.id.p2p_bidrecord_tabs_all);
				break;
			case 1:
				group.check(R.id.p2p_bidrecord_tabs_biding);
				break;
			case 2:
				group.check(R.id.p2p_bidrecord_tabs_bid_finish);
				break;
					
			case 3:
				group.check(R.id.p2p_bidrecord_tabs_backing);
				break;
			case 4:
				group.check(R.id.p2p_bidrecord_tabs_back_finish);
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 为viewPage绑定适配器
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> mfragmentList;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentList) {
			super(fm);
			this.mfragmentList = fragmentList;

		}

		@Override
		public Fragment getItem(int location) {
			return mfragmentList.get(location);
		}

		@Override
		public int getCount() {
			return mfragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}


	@Override
	protected int setView() {

		return R.layout.p2p_bidrecord;
	}

	@Override
	protected <T> void onSuccess(String result, int where, T ret) {
		
	}

	@Override
	protected void onFailure(String result, int where) {
		
	}

	@Override
	protected void setupData() {
		initView();
		setGLeft(true, R.drawable.back);
		setGCenter(true, "投标记录");
	}

}
