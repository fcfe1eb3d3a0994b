/*
 * Hosts two fragments, a second-hand list and a rent list, in R.id.homecontent, and chooses
 * between them with a dropdown toggle button. setTabSelection uses index 1 for the second-hand
 * fragment and 2 for the rent fragment. It hides both, then shows or adds the chosen one in a
 * single transaction. onCreate always ends by selecting index 1, for a fresh start and after a
 * restore alike. Tapping the toggle opens or closes a full-screen popup whose options relabel the
 * toggle and switch fragments, and activity results are passed on to every fragment the manager
 * holds.
 */
package com.calnovan.xinleju.business.apartment.tenement;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;

public class UserManagerActivity extends FragmentActivity implements View.OnClickListener {

	private AQuery aq;
	private UserManagerListSecondFragment secondFgmt;
	private UserManagerListRentFragment rentFgmt;
	private FragmentManager supportFragmentManager;
	private ToggleButton dropdownList;
	/**
	 * A new PopupWindow is built on each open; only popView is reused between them.
	 */
	private PopupWindow pop;
	/**
	 * Inflated once here with no parent and reused as the content of each popup, so its click
	 * listeners are set again on every open.
	 */
	private View popView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apartment_wuye_user_manager_layout);
		aq = new AQuery(this);
		supportFragmentManager = getSupportFragmentManager();
		displayView();
		// After a restart the manager already holds the tagged fragments; picking them up here
		// stops setTabSelection from adding duplicates.
		if (savedInstanceState != null) {
			secondFgmt = (UserManagerListSecondFragment) supportFragmentManager.findFragmentByTag("second");
			rentFgmt = (UserManagerListRentFragment) supportFragmentManager.findFragmentByTag("rent");
		}
		// On a restore this hides both recovered fragments and shows the second-hand one, whatever
		// was showing before.
		setTabSelection(1);
	}

	private void displayView() {
		aq.id(R.id.apartment_header_left_layout).clicked(this);
		dropdownList = (ToggleButton)aq.id(R.id.dropdown_list).getView();
		dropdownList.setOnClickListener(this);
		popView = LayoutInflater.from(this).inflate(R.layout.order_popup_whitebkg_view, null);

	}


	/**
	 * Index 1 selects the second-hand fragment and 2 the rent fragment; any other index hides both
	 * and shows nothing.
	 */
	public void setTabSelection(int index) {

		FragmentTransaction beginTransaction = supportFragmentManager
				.beginTransaction();
		hideFragments(beginTransaction);
		switch (index) {
		case 1:
			if (secondFgmt == null) {
				secondFgmt = new UserManagerListSecondFragment();
				beginTransaction.add(R.id.homecontent, secondFgmt, "second");
			} else {
				beginTransaction.show(secondFgmt);
			}
			break;
		case 2:
			if (rentFgmt == null) {
				rentFgmt = new UserManagerListRentFragment();
				beginTransaction.add(R.id.homecontent, rentFgmt, "rent");
			} else {
				beginTransaction.show(rentFgmt);
			}
			break;
		default:
			break;
		}
		beginTransaction.commit();
	}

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
		if(v.getId() == R.id.apartment_header_left_layout) {
			finish();
		} else if(v.getId() == R.id.dropdown_list) {
			// A second tap on the toggle while the popup is visible closes it instead of opening
			// another.
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			} else {
				// MATCH_PARENT width and height make the popup cover the screen, and its background
				// layout serves as the tap-to-dismiss area.
				pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
				
				// Hides the first option of the shared popup layout, leaving second-hand, rent and
				// cancel.
				popView.findViewById(R.id.new_textview_lay).setVisibility(View.GONE);
				
				popView.findViewById(R.id.second_textview_lay).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Each choice sets the toggle's label and unchecks it, switches
								// the fragment, and then closes the popup.
								dropdownList.setText("二手房");
								dropdownList.setChecked(false);
								setTabSelection(1);
								pop.dismiss();
							}
						});
				popView.findViewById(R.id.rent_textview_lay).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dropdownList.setText("租房");
								dropdownList.setChecked(false);
								setTabSelection(2);
								pop.dismiss();
							}
						});
				popView.findViewById(R.id.cancel_textview_lay).setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								pop.dismiss();
							}
						});
				popView.findViewById(R.id.bkg_lay).setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								pop.dismiss();
							}
						});
				// Outside touches, focus and a non-null background drawable together let taps
				// outside the popup and the back key dismiss it.
				pop.setOutsideTouchable(true);
				pop.setFocusable(true);
				pop.update();
				pop.setBackgroundDrawable(new BitmapDrawable());
				// Anchored to the top of the window at offset 0,0; together with the match-parent
				// size, the popup covers the screen.
				pop.showAtLocation(dropdownList, Gravity.TOP, 0, 0);
			}
		}
	}
	
	/**
	 * Results reach the hosted list fragments this way; UserManagerChildListFragment starts its
	 * status screen through the activity with request code 100.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
