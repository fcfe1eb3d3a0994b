/*
 * Hosts the city-and-community selection step of authentication: it hides the right title button,
 * adds a SelectCityAndCommunityFragment to the base body and gives it the bundle received under
 * Constants.KEY_ARGS as arguments; the left button acts as back.
 */
package com.calnovan.xinleju.business.account.auth;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.BaseActivity;

public final class AuthActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContentView().getRightBtn().setVisibility(View.GONE);
		// On recreation the fragment manager restores the fragment already added, so adding
		// another here would stack a duplicate.
		if (savedInstanceState != null) {
			return;
		}

		SelectCityAndCommunityFragment fragment = new SelectCityAndCommunityFragment();
		// 传递
		fragment.setArguments(getIntent().getBundleExtra(Constants.KEY_ARGS));

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.base_activity_body, fragment);
		ft.commit();
	}

	@Override
	public void onLeftBtnClick() {
		onBackPressed();
	}
}
