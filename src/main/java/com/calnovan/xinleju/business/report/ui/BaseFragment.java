/*
 * Base fragment that keeps an int type from its arguments across recreation and can show a
 * call-confirmation dialog for a fixed number.
 */
package com.calnovan.xinleju.business.report.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import com.calnovan.xinleju.framework.ui.ConfirmCallDialog;

public class BaseFragment extends Fragment {
	private static final String PHONE_NUMBER = "4000000000";

	private int type;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate reads back after recreation.
		outState.putInt("type", type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the value comes from the arguments bundle, which must be set or
		// getArguments returns null and this throws; after recreation the saved state is used
		// instead.
		if (savedInstanceState == null) {
			type = getArguments().getInt("type");
		} else {
			type = savedInstanceState.getInt("type");
		}
	}

	protected final int getType() {
		return type;
	}

	protected final void showConfirmCallDialog() {
		new ConfirmCallDialog(getActivity(), PHONE_NUMBER).show(Gravity.CENTER, 0, 0);
	}

}
