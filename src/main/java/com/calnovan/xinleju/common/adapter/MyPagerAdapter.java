/*
 * Serves a list of fragments to a ViewPager by position, with the pager position used directly as
 * the list index.
 */
package com.calnovan.xinleju.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyPagerAdapter extends FragmentPagerAdapter {
	ArrayList<Fragment> mfragmentList;
	 /**
	  * getItem and getCount both read mfragmentList, which only the two-argument constructor sets.
	  */
	 public MyPagerAdapter(FragmentManager fm) {
	  super(fm);
	 }
	 public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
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
