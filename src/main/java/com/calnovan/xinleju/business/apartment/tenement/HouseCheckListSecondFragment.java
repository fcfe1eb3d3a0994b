/*
 * Second-hand listing screen built on BaseFrament. It shows four HomeListFgmt pages, all with
 * first argument "1" and second argument null, "0", "1" and "2", in a LazyViewPager tied to a
 * four-button radio group and a sliding cursor. getContentId gives the layout and init() runs the
 * set-up. The cursor, pager and group fields are never assigned in this class, so they must
 * already hold their views before init runs. The request callbacks and setData do nothing.
 */
package com.calnovan.xinleju.business.apartment.tenement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.fragment.HomeListFgmt;
import com.calnovan.xinleju.business.p2p.adapter.BaseFrament;
import com.calnovan.xinleju.common.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class HouseCheckListSecondFragment extends BaseFrament {

	// tab类型
	private static final int TYPE_0 = 0;
	private static final int TYPE_1 = 1;
	private static final int TYPE_2 = 2;
	private static final int TYPE_3 = 3;

	// 动画图片
	@ViewInject(R.id.p2p_bidrecord_viewpage_cursor)
	private ImageView cursor; 
	// 页卡切换
	@ViewInject(R.id.p2p_bidreocrd_vPager)
	private LazyViewPager mPager;
	// Tab页
	@ViewInject(R.id.tabs)
	private RadioGroup group;

	/**
	 * The page at index i matches tab i and TYPE_i.
	 */
	private List<Fragment> fragmentList;
	// 动画图片宽度
	private int bmpW;
	// 当前选中的tab页index
	private int currIndex;
	// 动画图片偏移量
	private float offset;
	// 当前item的类型
	public int curType;

	private void initDisplay() {

		// Checked before the listener is attached, so this first check does not touch the
		// not-yet-configured pager.
		group.check(R.id.p2p_bidrecord_tabs_1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				// Each tab moves the pager to its index. The page listener then checks the same
				// button again, which sets the same item and stops there.
				switch (checkId) {
					case R.id.p2p_bidrecord_tabs_1:
						mPager.setCurrentItem(0);
						curType = TYPE_0;
						break;
					case R.id.p2p_bidrecord_tabs_2:
						mPager.setCurrentItem(1);
						curType = TYPE_1;
						break;
					case R.id.p2p_bidrecord_tabs_3:
						mPager.setCurrentItem(2);
						curType = TYPE_2;
						break;

					case R.id.p2p_bidrecord_tabs_4:
						mPager.setCurrentItem(3);
						curType = TYPE_3;
						break;
					default:
						break;
				}
			}
		});

		// Order matters: MyOnPageChangeListener copies offset and bmpW when it is created, so they
		// must be computed first.
		initImageView();
		initViewPager();
	}
	
	/**
	 * 初始化ViewPage
	 */
	private void initViewPager(){
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(HomeListFgmt.newInstance("1", null));
		fragmentList.add(HomeListFgmt.newInstance("1", "0"));
		fragmentList.add(HomeListFgmt.newInstance("1", "1"));
		fragmentList.add(HomeListFgmt.newInstance("1", "2"));
		
		// Uses the child manager because the pages are nested in this fragment, which is where
		// onActivityResult looks for them.
		mPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	public class MyPagerAdapter extends FragmentPagerAdapter {
		
		private List<Fragment> mfragmentList;
		
    	public MyPagerAdapter(FragmentManager fm){
			super(fm);
		}
    	
    	public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
    		super(fm);
    		this.mfragmentList = fragmentList;
    	}
		
		@Override
		public Fragment getItem(int location) {
			// Returns the pre-built instances in list order, so location must be 0 to 3.
			return mfragmentList.get(location);
		}

		@Override
		public int getCount() {
			return mfragmentList.size();
		}
	}
	
	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

		/**
		 * Width of one tab slot, fixed when the listener is created: with offset 85 and bmpW 100
		 * it is 270 px.
		 */
		float one = offset * 2 + bmpW;

		@Override
		public void onPageSelected(int position) {
			// Slides from the previous slot to the new one. From page 3 to page 1 with one = 270
			// it moves from 810 to 270 px.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			// Keeps the cursor where the animation ends, since the view itself is not moved.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			switch (position) {
				case 0:
					curType = TYPE_0;
					// Checking the tab fires the group listener, which sets the same pager item
					// and curType again.
					group.check(R.id.p2p_bidrecord_tabs_1);
					break;
				case 1:
					curType = TYPE_1;
					group.check(R.id.p2p_bidrecord_tabs_2);
					break;
				case 2:
					curType = TYPE_2;
					group.check(R.id.p2p_bidrecord_tabs_3);
					break;
				case 3:
					curType = TYPE_3;
					group.check(R.id.p2p_bidrecord_tabs_4);
					break;
				default:
					break;
			}
		}
	
		@Override
		public void onPageScrolled(int position, float perc, int offset) {
	
		}
	
		@Override
		public void onPageScrollStateChanged(int state) {		
		}
	
	}

	private void initImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// The bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度
		// Integer arithmetic: a 720 px screen and a 100 px cursor give (180 - 100) / 2 = 40.
		offset = (screenW / 4 - bmpW) / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		// Centres the cursor within the first tab slot.
		matrix.postTranslate(offset, 0);// 将动画图片平移到中心位置
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	@Override
	protected void init() {
		// All set-up runs from init(), and this class calls nothing else at start.
		initDisplay();
		
	}

	@Override
	protected int getContentId() {
		return R.layout.secondhand_home_list_act;
	}

	@Override
	protected void onSuccess(String result, int where) {
		
	}
	
	@Override
	protected <T> void onSuccess(String result, int where, T ret) {
		
	}

	@Override
	protected void onFailure(String result, int where) {
		
	}

	@Override
	protected void setData() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes successful results to each child page, so nested fragments receive results they
		// started.
		if (resultCode == Activity.RESULT_OK) {
			// 递归调用本类的fragment的onActivityResult,以便于key解决从子fragment跳到孙fragment
			List<Fragment> fragments = getChildFragmentManager().getFragments();
			for (Fragment fragment : fragments) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

}
