/*
 * Hosts a two-page ViewPager of P2pRcvPayPlanPayFragment, the first page built with "UNDUE" and
 * the second with "REPAYED", and keeps two tab labels in step with it. Tapping a label moves the
 * pager, and each page change restyles the labels through selectPage.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.common.utils.HeaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * onSuccess, onFailure and initData are empty, so this activity itself handles no request results.
 */
public class P2pRcvPayPlanActivity extends NetWorkActivity {

	private static final String TAG = P2pRcvPayPlanActivity.class.getSimpleName();

	private AQuery aq;

	private List<Fragment> pageFragment;

	@Override
	protected int setView() {
		return R.layout.p2p_rcvpayplan_layout;
	}

	@Override
	protected <T> void onSuccess(String content, int requestCode, T response) {

	}

	@Override
	protected void onFailure(String str, int requestCode) {

	}

	@Override
	protected void setupData(){
		// aq must exist before initDisplay, since every view lookup and label update goes through
		// it.
		aq = new AQuery(this);
		initDisplay();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initDisplay() {

		setGLeft(true, R.drawable.back);
		setGCenter(true, "回款计划");

		// The header's back image finishes the activity.
		new HeaderUtils(aq, R.string.rcvpayplay).setLeftImage(R.drawable.header_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				P2pRcvPayPlanActivity.this.finish();
			}
		});

		FragmentManager fm = getSupportFragmentManager();
		// List order fixes page positions: index 0 is "UNDUE" and index 1 is "REPAYED".
		pageFragment = new ArrayList<Fragment>();
		pageFragment.add(0, new P2pRcvPayPlanPayFragment("UNDUE"));
		pageFragment.add(1, new P2pRcvPayPlanPayFragment("REPAYED"));

		final ViewPager viewPager = (ViewPager) aq.id(R.id.p2p_rcvpayplan_viewpager).getView();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				Log.d(TAG,"onPageScrolled("+position+")");
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.d(TAG,"onPageScrollStateChanged("+arg0+")");				
			}

			@Override
			public void onPageSelected(int index) {
				selectPage(index);
				Log.d(TAG,"onPageSelected("+index+")");				
			}
		});
		MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(fm);
		viewPager.setAdapter(pagerAdapter);

		// Styles the left label directly instead of relying on a page-change callback for the
		// initial page.
		selectPage(0);

		viewPager.setCurrentItem(0);

		aq.id(R.id.p2p_rcvpayplan_leftsel_text).clicked(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(0);
			}
		});

		aq.id(R.id.p2p_rcvpayplan_rightsel_text).clicked(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(1);
			}
		});
	}

	/**
	 * Index 0 gives the left label the fixed highlight colour and shows its image while dimming
	 * the right one. Any other index does the reverse.
	 */
	private void selectPage(int index) {
		if(index == 0) {
			aq.id(R.id.p2p_rcvpayplan_leftsel_text).textColor(0xFFF16122);
			aq.id(R.id.p2p_rcvpayplan_leftsel_image).visible();
			aq.id(R.id.p2p_rcvpayplan_rightsel_text).textColor(getResources().getColor(R.color.unselect_text_color));
			aq.id(R.id.p2p_rcvpayplan_rightsel_image).invisible();
		} else {
			aq.id(R.id.p2p_rcvpayplan_rightsel_text).textColor(0xFFF16122);
			aq.id(R.id.p2p_rcvpayplan_rightsel_image).visible();
			aq.id(R.id.p2p_rcvpayplan_leftsel_text).textColor(getResources().getColor(R.color.unselect_text_color));
			aq.id(R.id.p2p_rcvpayplan_leftsel_image).invisible();
		}
	}

	private void initData() {
	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public static final int PAGE_COUNT = 2;

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// Fragments still in the list keep their position. Any other fragment is reported as
			// POSITION_NONE, which tells the adapter to drop it.
			int index = pageFragment.indexOf(object);
			return index == -1 ? POSITION_NONE : POSITION_UNCHANGED;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside the list return null rather than throwing.
			return position >= 0 && position < getCount() ? pageFragment.get(position) : null;
		}

		@Override
		public int getCount() {
			// The page count follows the list size, which is two after initDisplay.
			return pageFragment.size();
		}

	}

}
