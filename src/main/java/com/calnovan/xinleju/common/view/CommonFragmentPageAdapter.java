/*
 * Pager adapter over fragments and titles added in pairs, so index i in both lists describes the
 * same page.
 */
package com.calnovan.xinleju.common.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonFragmentPageAdapter extends FragmentPagerAdapter {
	private List<Fragment> mPageFragments = new ArrayList<Fragment>();
	private List<String> mTitles = new ArrayList<String>();
	
	public CommonFragmentPageAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public void add(Fragment fragment, String title) {
		mPageFragments.add(fragment);
		mTitles.add(title);
	}

	@Override
	public int getItemPosition(Object object) {
		// A fragment found in the list keeps its page; any other object gets POSITION_NONE, so the
		// pager removes it when notified of a data change.
		int idx = mPageFragments.indexOf(object);  
        if (idx == -1) {  
            return PagerAdapter.POSITION_NONE;  
        }  
        else {  
            return PagerAdapter.POSITION_UNCHANGED;  
        }
	}

	@Override
	public Fragment getItem(int position) {
		// Out-of-range positions give null rather than throwing.
		if (position >= 0 && position < getCount()) {
			return mPageFragments.get(position);
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		return mPageFragments.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
