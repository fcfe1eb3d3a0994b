/*
 * Hosts an order tab and a review tab in a ViewPager that is driven by a TabPageIndicator. The
 * header has a back button and a publish button that opens the product release screen. The two
 * fragments call setOrderCount and setEaxmCount to write their totals into the tab titles. Those
 * methods reach into the indicator's child views by position. The page change listener only logs.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.viewpagerindicator.TabPageIndicator;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.view.CommonFragmentPageAdapter;

import java.util.ArrayList;

public class OrderMangerActivity extends FragmentActivity {

    private static final String TAG = OrderMangerActivity.class.getSimpleName();
    
	private AQuery aq;
	RadioGroup group;
	TextView title;
	ViewPager viewPager;
	CommonFragmentPageAdapter mPagerAdapter;
	TabPageIndicator mPageIndicator;
	View view;
	ImageView cursor;
	int offset;
	int currIndex;
	ArrayList<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.o2o_shop_manger);
		aq = new AQuery(this);
		initHeader();
		initDisplay();
	}

	private void initHeader() {
		new HeaderUtils(aq, "团购").setLeftImage(R.drawable.header_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				})
		.setRightImage(R.drawable.header_right_publish_bar, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderMangerActivity.this,
						O2oShopProductReleaseActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initDisplay() {
		viewPager = (ViewPager) aq.id(R.id.common_pager).getView();
		mPagerAdapter = new CommonFragmentPageAdapter(
				getSupportFragmentManager());
		// The order of these calls sets the tab positions, 0 for orders and 1 for review. The
		// count setters below depend on those positions.
		mPagerAdapter.add(OrderListFragment.instantiate(), "订单");
		mPagerAdapter.add(OrderExamFragment.instantiate(), "审核");
		mPageIndicator = (TabPageIndicator)aq.id(R.id.common_indicator).getView();
		viewPager.setAdapter(mPagerAdapter);
		// The pager must already have its adapter when the indicator is attached.
		mPageIndicator.setViewPager(viewPager); 
		 // The indicator installs itself as the pager's listener, so page callbacks are registered
		 // on the indicator rather than on the pager.
		 mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Log.d(TAG, "onPageScrolled("+arg0+")");
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.d(TAG, "onPageScrollStateChanged("+arg0+")");
			}

			@Override
			public void onPageSelected(int arg0) {
				Log.d(TAG, "onPageSelected("+arg0+")");
			}
		});
	}

	/**
	 * The indicator's first child is the layout of tab views, with one child per tab at its page
	 * position. Example: 12 replaces the title with "订单（12）".
	 */
	public void setOrderCount(int count) {
		((TextView) ((ViewGroup) mPageIndicator.getChildAt(0)).getChildAt(0)).setText("订单（" + count + "）");
	}

	/**
	 * This writes the review count into tab 1, the tab filled by OrderExamFragment.
	 */
	public void setEaxmCount(int count) {
		((TextView) ((ViewGroup) mPageIndicator.getChildAt(0)).getChildAt(1)).setText("审核（" + count + "）");
	}
}
