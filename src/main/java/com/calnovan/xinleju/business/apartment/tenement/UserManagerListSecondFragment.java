/*
 * Shows four child list pages in a LazyViewPager under a RadioGroup of four tabs, and keeps the
 * two in step both ways: checking a tab moves the pager to that index, and selecting a page checks
 * the matching tab. onCreateView inflates the layout and calls initDisplay, which wires the tabs
 * and then builds the pages. Activity results that reach this fragment are passed on to its child
 * fragments.
 */
package com.calnovan.xinleju.business.apartment.tenement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class UserManagerListSecondFragment extends Fragment {

	@ViewInject(R.id.p2p_bidreocrd_vPager)
	private LazyViewPager mPager; // 页卡内容
	@ViewInject(R.id.tabs)
	private RadioGroup group;
	private AQuery aq;
	private List<Fragment> fragmentList;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.user_manager_secondhand__list_fragment, null);
		aq = new AQuery(getActivity(),view);
		initDisplay();
		return view;
	}

	private void initDisplay() {
		// The annotated fields are assigned here from the inflated view through AQuery, so both
		// ids must exist in this layout for the casts and calls below to work.
		group = (RadioGroup)aq.id(R.id.tabs).getView();
		mPager = (LazyViewPager)aq.id(R.id.p2p_bidreocrd_vPager).getView();
		// The first tab is checked before the listener is attached, so this call does not move the
		// pager, which has no adapter yet.
		group.check(R.id.p2p_bidrecord_tabs_1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab ids map to page indexes 0 to 3; an id not listed leaves the pager where it
				// is.
				switch (checkedId) {
				case R.id.p2p_bidrecord_tabs_1:
					mPager.setCurrentItem(0);
					break;
				case R.id.p2p_bidrecord_tabs_2:
					mPager.setCurrentItem(1);
					break;
				case R.id.p2p_bidrecord_tabs_3:
					mPager.setCurrentItem(2);
					break;
				case R.id.p2p_bidrecord_tabs_4:
					mPager.setCurrentItem(3);
					break;

				}
				
			}
		});
		
		initViewPager();
	}

	/**
	 * 初始化Viewpager页面
	 */
	private void initViewPager() {

		fragmentList = new ArrayList<Fragment>();

		// Page order fixes the tab mapping: the second argument runs 0 to 3 in the same order as
		// the page indexes and the tab ids.
		fragmentList.add(UserManagerChildListFragment.newInstance("1","0"));
		fragmentList.add(UserManagerChildListFragment.newInstance("1","1"));
		fragmentList.add(UserManagerChildListFragment.newInstance("1","2"));
		fragmentList.add(UserManagerChildListFragment.newInstance("1","3"));

		mPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(),
				fragmentList));
		mPager.setCurrentItem(0);

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Serves pages straight from the list it is given, so page count and order are those of
	 * fragmentList.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> mfragmentList;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			mfragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return mfragmentList.get(position);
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

	public class MyOnPageChangeListener implements  LazyViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Mirrors the tab listener in reverse, so a swipe updates the checked tab; a position
			// beyond 3 changes nothing.
			switch (position) {
			case 0:
				group.check(R.id.p2p_bidrecord_tabs_1);
				break;
			case 1:
				group.check(R.id.p2p_bidrecord_tabs_2);
				break;
			case 2:
				group.check(R.id.p2p_bidrecord_tabs_3);
				break;
			case 3:
				group.check(R.id.p2p_bidrecord_tabs_4);
				break;
			}
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each child fragment held by the child manager receives the same request code, result
		// code and data.
		for (Fragment fragment : getChildFragmentManager().getFragments()) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
