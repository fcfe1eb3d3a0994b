/*
 * Lists owners for type "2" in a LazyViewPager with four child lists, one for each status "0" to
 * "3", and four radio tabs kept in step with the pages. Checking a tab sets the pager's current
 * item, and a page change checks the matching tab. The child lists live in this fragment's child
 * fragment manager, so results reaching onActivityResult are passed on to each of them.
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

/**
 * 业主管理>业主列表Fragment
 * 
 */
public class UserManagerListRentFragment extends Fragment {

	/**
	 * Both fields are assigned by hand in initDisplay through AQuery.
	 */
	@ViewInject(R.id.p2p_bidreocrd_vPager) private LazyViewPager mPager;// 页卡内容
	@ViewInject(R.id.tabs) private RadioGroup group;
	private List<Fragment> fragmentList;
	private AQuery aq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_manager_secondhand__list_fragment, null);
		aq = new AQuery(getActivity(), view);
		initDisplay();
		return view;
	}

	private void initDisplay() {
		group = (RadioGroup) aq.id(R.id.tabs).getView();
		mPager = (LazyViewPager) aq.id(R.id.p2p_bidreocrd_vPager).getView();
		// The first tab is checked before the listener is attached, so this call does not move the
		// pager.
		group.check(R.id.p2p_bidrecord_tabs_1);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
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
				default:
					break;
				}
			}
		});

		initViewPager();
	}

	private void initViewPager() {

		// Page order matches tab order: page i shows status i, for tabs 1 to 4.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(UserManagerChildListFragment.newInstance("2", "0"));
		fragmentList.add(UserManagerChildListFragment.newInstance("2", "1"));
		fragmentList.add(UserManagerChildListFragment.newInstance("2", "2"));
		fragmentList.add(UserManagerChildListFragment.newInstance("2", "3"));

		// The child manager owns the nested list fragments; onActivityResult walks the same
		// manager to reach them.
		mPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Keeps the radio group in step when the user swipes; only onPageSelected does anything.
	 */
	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			switch (arg0) {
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
			default:
				break;
			}
		}
	}

	/**
	 * Serves the fixed fragment list by position; the page count is the list's size, four here.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> mfragmentList;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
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
	}

	/**
	 * Passes each result on to the child lists so they can check for request code 100 and reload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Fragment fragment : getChildFragmentManager().getFragments()) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
