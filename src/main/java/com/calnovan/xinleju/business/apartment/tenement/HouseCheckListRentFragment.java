/*
 * Rent listing screen with four HomeListFgmt pages, all with first argument "2" and second
 * argument null, "0", "1" and "2", shown in a LazyViewPager. The pager is kept in step with a
 * four-button radio group and a sliding cursor image. Tapping a tab moves the pager, while swiping
 * selects a page, animates the cursor and checks the matching tab, and both paths set curType.
 * initImageView must run before initViewPager, because the page listener reads offset and bmpW
 * when it is created.
 */
package com.calnovan.xinleju.business.apartment.tenement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.fragment.HomeListFgmt;
import com.calnovan.xinleju.common.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class HouseCheckListRentFragment extends Fragment{
	
	// tab类型
	private static final int TYPE_0 = 0;
	private static final int TYPE_1 = 1;
	private static final int TYPE_2 = 2;
	private static final int TYPE_3 = 3;

	private AQuery aq;
	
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
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rent_home_list_act, null);
		
		aq = new AQuery(getActivity(), view);
		
		initDisplay();
		return view;
	}
	
	private void initDisplay(){
		
		// The annotated fields are assigned here from the inflated view through AQuery.
		group = (RadioGroup) aq.id(R.id.tabs).getView();
        mPager = (LazyViewPager) aq.id(R.id.p2p_bidreocrd_vPager).getView();
        cursor = (ImageView) aq.id(R.id.p2p_bidrecord_viewpage_cursor).getView();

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

        // Order matters: the listener created in initViewPager copies offset and bmpW, which are
        // only set by initImageView.
        initImageView();
        initViewPager();
	}
	
	/**
	 * 初始化ViewPage
	 */
	private void initViewPager(){
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(HomeListFgmt.newInstance("2", null));
		fragmentList.add(HomeListFgmt.newInstance("2", "0"));
		fragmentList.add(HomeListFgmt.newInstance("2", "1"));
		fragmentList.add(HomeListFgmt.newInstance("2", "2"));
		
		// Uses the child manager because the pages are nested in this fragment. The
		// onActivityResult forwarding below also relies on this.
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
		 * Distance between two tab slots, fixed when the listener is created. With a 1080 px
		 * screen and a 100 px cursor, offset is (270 - 100) / 2 = 85, so one = 85 * 2 + 100 = 270.
		 */
		private float one = offset * 2 + bmpW;

		@Override
		public void onPageSelected(int position) {
			// Moves the cursor from the old slot to the new one. Going from page 0 to page 2 with
			// one = 270 slides it from 0 to 540 px.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			// Keeps the cursor at the end position, since the animation does not move the view
			// itself.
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
    
	/**
	 * 初始化动画
	 */
    private void initImageView() {    
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// The bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度
		// Integer division runs before the result is stored as a float. For example, (1081 / 4 -
		// 100) / 2 = (270 - 100) / 2 = 85. If the cursor is wider than a quarter of the screen,
		// the value goes negative.
		offset = (screenW / 4 - bmpW) / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		// Centres the cursor within the first quarter-width tab slot.
		matrix.postTranslate(offset, 0);// 将动画图片平移到中心位置
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes successful results to each child page, so a result meant for a nested fragment
		// still arrives.
		if (resultCode == Activity.RESULT_OK) {
			// 递归调用本类的fragment的onActivityResult,以便于key解决从子fragment跳到孙fragment
			List<Fragment> fragments = getChildFragmentManager().getFragments();
			for (Fragment fragment : fragments) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

}
