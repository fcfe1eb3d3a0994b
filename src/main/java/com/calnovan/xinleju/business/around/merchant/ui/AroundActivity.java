/*
 * Shows a screen with no title whose container view holds a single AroundFragment.
 */
package com.calnovan.xinleju.business.around.merchant.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.calnovan.xinleju.R;

public class AroundActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.around_act_layout);
		// Runs only on first creation. After a recreation, the fragment manager restores the
		// fragment already in the container, so it is not added again.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment fmm = AroundFragment.instantiate(this,
					AroundFragment.class.getName());
			ft.replace(R.id.container_view, fmm);
			ft.commit();
		}
	}
}
