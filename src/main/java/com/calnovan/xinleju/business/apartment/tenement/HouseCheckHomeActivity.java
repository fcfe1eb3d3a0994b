/*
 * Holds two list fragments, second-hand and rent, in R.id.homecontent and switches between them
 * with a radio group. Each switch hides both fragments before adding or showing the chosen one, so
 * only one is visible. On recreation the fields are rebound to fragments the FragmentManager
 * restored, so switching reuses them instead of adding duplicates. Successful activity results are
 * passed on to each fragment.
 */
package com.calnovan.xinleju.business.apartment.tenement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;

import java.util.List;

public class HouseCheckHomeActivity extends FragmentActivity implements View.OnClickListener{

	private AQuery aq;
	private RadioGroup apartmentWuyeRadiogroup;
	private FragmentManager supportFragmentManager;
	private HouseCheckListSecondFragment secondFragment;
	private HouseCheckListRentFragment rentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.apartment_wuye_house_check_home_layout);
		aq = new AQuery(HouseCheckHomeActivity.this);
		supportFragmentManager = getSupportFragmentManager();
		// After recreation the manager already holds the earlier fragments. Without this lookup
		// the fields would be null and a second copy would be added on top.
		List<Fragment> restoredFragments = supportFragmentManager.getFragments();
		if (restoredFragments != null) {
			for (Fragment fragment : restoredFragments) {
				if (fragment instanceof HouseCheckListSecondFragment) {
					secondFragment = (HouseCheckListSecondFragment) fragment;
				} else if (fragment instanceof HouseCheckListRentFragment) {
					rentFragment = (HouseCheckListRentFragment) fragment;
				}
			}
		}
		initDisplay();
		
		// Runs after the listener is attached, so on first launch it fires the listener and adds
		// the second-hand fragment.
		apartmentWuyeRadiogroup
				.check(R.id.apartment_wuye_secondhand_radiobutton);
	}
	
	private void initDisplay(){
		aq.id(R.id.apartment_header_left_button).clicked(this);
		
		apartmentWuyeRadiogroup = (RadioGroup) aq.id(R.id.apartment_wuye_radiogroup).getView();
		apartmentWuyeRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	    	@Override
	    	public void onCheckedChanged(RadioGroup arg0, int checkId) {
	        		FragmentTransaction mFragmentTransaction = supportFragmentManager.beginTransaction();
	        		// Hiding first means the fragment shown last disappears before the chosen one
	        		// is added or shown.
	        		hideFragments(mFragmentTransaction);
	        		switch (checkId) {
	    				case R.id.apartment_wuye_secondhand_radiobutton:
	    					// Created lazily, so the rent fragment is only built when its button
	    					// is first checked.
	    					if (secondFragment == null) {
	    						secondFragment = new HouseCheckListSecondFragment();
	    						mFragmentTransaction.add(R.id.homecontent, secondFragment);
	    					} else {
	    						mFragmentTransaction.show(secondFragment);
	    					}
	    					break;
	    				case R.id.apartment_wuye_rent_radiobutton:
	    					if (rentFragment == null) {
	    						rentFragment = new HouseCheckListRentFragment();
	    						mFragmentTransaction.add(R.id.homecontent, rentFragment);
	    					} else {
	    						mFragmentTransaction.show(rentFragment);
	    					}
	    					break;
	    				default:
	    					break;
	    			}
	        		// One commit applies the hide and the show or add together.
	        		mFragmentTransaction.commit();
	    	}
	    });
	}
	
	private void hideFragments(FragmentTransaction mFragmentTransaction) {
		if (secondFragment != null) {
			mFragmentTransaction.hide(secondFragment);
		}
		if (rentFragment != null) {
			mFragmentTransaction.hide(rentFragment);
		}
	}

	@Override
	public void onClick(View v) {
		// The header back button just closes the screen.
		if (v.getId() == R.id.apartment_header_left_button) {
			this.finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is passed on. Each fragment in this manager gets it, and the list
		// fragments do the same with their children, so results reach nested pages.
		if (resultCode == RESULT_OK) {
			// 递归调用本类的fragment的onActivityResult,以便于key解决从子fragment跳到孙fragment
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			for (Fragment fragment : fragments) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
}
