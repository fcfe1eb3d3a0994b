/*
 * Shows a house-management screen with two tabs, each backed by its own HomeOfMyFgmt instance
 * (created with "1" or "2") placed in R.id.content. onCreate adds or recovers the first tab's
 * fragment, and checking a radio button calls setTabSelection, which hides both fragments, shows
 * or adds the chosen one and slides a half-width indicator under it. The header's right-hand text
 * opens a sale or rent form depending on which radio button is checked. Results that reach the
 * activity are passed on to every fragment the manager holds.
 */
package com.calnovan.xinleju.business.apartment.tenement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.WillRentActivity;
import com.calnovan.xinleju.business.apartment.WillSaleHouseActivity;
import com.calnovan.xinleju.business.apartment.fragment.HomeOfMyFgmt;
import com.calnovan.xinleju.framework.util.Environment;

public class HouseManagerActivity extends FragmentActivity implements View.OnClickListener {

	private AQuery aq;
	private RadioGroup housemanagerRadiogroup;
	/**
	 * Fragment for tab 0, created with "1" and tagged "second".
	 */
	private HomeOfMyFgmt secondFgmt;
	/**
	 * Fragment for tab 1, created lazily with "2" and tagged "rent"; it stays null until tab 1 is
	 * first selected.
	 */
	private HomeOfMyFgmt rentFgmt;
	private View apartmentIndicator;
	private RadioButton secondHouseRadiobutton;
	private RadioButton rentHouseRadiobutton;
	private FragmentManager supportFragmentManager;
	/**
	 * Used only by onCreate's first add; setTabSelection uses a local transaction of its own.
	 */
	private FragmentTransaction beginTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_my_act);
		aq = new AQuery(this);
		// This runs before supportFragmentManager is set, but the radio listener only reads it
		// when a check changes, after onCreate.
		displayView();
		supportFragmentManager = getSupportFragmentManager();
		// The first tab's fragment is added here directly, or taken back from the manager after a
		// restart, so secondFgmt is non-null from the start. Later selections of tab 0 only show it.
		if (savedInstanceState != null) {
			secondFgmt = (HomeOfMyFgmt) supportFragmentManager.findFragmentByTag("second");
			rentFgmt = (HomeOfMyFgmt) supportFragmentManager.findFragmentByTag("rent");
			// A restored fragment comes back shown; the checked tab, restored later, shows its own.
			if (rentFgmt != null) {
				supportFragmentManager.beginTransaction().hide(rentFgmt).commit();
			}
		}
		if (secondFgmt == null) {
			beginTransaction = supportFragmentManager.beginTransaction();
			secondFgmt = HomeOfMyFgmt.newInstance("1");
			beginTransaction.add(R.id.content, secondFgmt, "second");
			beginTransaction.commit();
		}
		
	}

	private void displayView() {
		aq.id(R.id.apartment_header_left_layout).clicked(this);
		aq.id(R.id.apartment_header_title).text("房屋管理");
		aq.id(R.id.apartment_header_right_text).clicked(this);
		aq.id(R.id.apartment_header_right_text).text("添加房源");
		
		secondHouseRadiobutton = (RadioButton) aq
				.id(R.id.housemanager_secondhand_radiobutton).getView();

		rentHouseRadiobutton = (RadioButton) aq
				.id(R.id.housemanager_rent_radiobutton).getView();
		apartmentIndicator = aq.id(R.id.apartment_indicator).getView();
		// The indicator is half the screen wide and 5 px high, so on a 1080-px screen it is 540 px
		// and covers exactly one tab.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Environment.getInstance().getScreenWidth() / 2, 5);
		apartmentIndicator.setLayoutParams(params);

		housemanagerRadiogroup = (RadioGroup) aq
				.id(R.id.housemanager_radiogroup).getView();
		housemanagerRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.housemanager_secondhand_radiobutton) {
					setTabSelection(0);
				} else if (checkedId == R.id.housemanager_rent_radiobutton) {
					setTabSelection(1);
				}

			}
		});

	}


	/**
	 * Builds one transaction that hides both fragments and then shows or adds only the selected
	 * one, so at most one is visible after commit.
	 */
	private void setTabSelection(int index) {

		FragmentTransaction beginTransaction = supportFragmentManager
				.beginTransaction();
		hideFragments(beginTransaction);
		switch (index) {
		case 0:
			if (secondFgmt == null) {
				secondFgmt = HomeOfMyFgmt.newInstance("1");
				beginTransaction.add(R.id.content, secondFgmt, "second");
			} else {
				beginTransaction.show(secondFgmt);
			}
			break;
		case 1:
			if (rentFgmt == null) {
				rentFgmt = HomeOfMyFgmt.newInstance("2");
				beginTransaction.add(R.id.content, rentFgmt, "rent");
			} else {
				beginTransaction.show(rentFgmt);
			}
			break;

		default:
			break;
		}

		// Slide the indicator from the other tab's half of the screen to the selected one
		Animation apartAnimation = new TranslateAnimation((index == 0 ? 1 : 0) * (Environment.getInstance().getScreenWidth() / 2), (index != 0 ? 1 : 0) * (Environment.getInstance().getScreenWidth() / 2), 0, 0);
		// With fill-after the indicator stays at the end position; on a 1080-px screen, index 1
		// moves it from x 0 to 540 and index 0 from 540 back to 0.
		apartAnimation.setFillAfter(true);
		apartAnimation.setDuration(300);
		apartmentIndicator.startAnimation(apartAnimation);
		beginTransaction.commit();
	}

	/**
	 * The null checks are needed because rentFgmt is null until tab 1 has been selected.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (secondFgmt != null) {
			transaction.hide(secondFgmt);
		}
		if (rentFgmt != null) {
			transaction.hide(rentFgmt);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apartment_header_left_layout:
			finish();
			break;
		case R.id.apartment_header_right_text:
			// The target class depends on the checked tab: the second-hand button opens
			// WillSaleHouseActivity and the rent button opens WillRentActivity.
			Intent intent = new Intent();
			if (secondHouseRadiobutton.isChecked()) {
				intent.setClass(this, WillSaleHouseActivity.class);
			} else if (rentHouseRadiobutton.isChecked()) {
				intent.setClass(this, WillRentActivity.class);
			}
			startActivity(intent);
		default:
			break;
		}
	}
	
	/**
	 * Passes each result on to every fragment the support manager holds, so fragments see results
	 * that arrive at this activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
