/*
 * Two-tab screen listing cash withdrawals, with one WithdrawCashChildFragment per tab built with
 * the argument "0" or "1" as the radio buttons choose. Each fragment is created on its tab's first
 * selection and afterwards only shown or hidden, so each tab keeps its loaded list. The header's
 * left button closes the screen.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;

public class WithdrawCashActivity extends FragmentActivity implements
		View.OnClickListener {
	private AQuery aq;
	private RadioGroup withdraw_cash_radiogroup;
	private FragmentManager supportFragmentManager;
	private WithdrawCashChildFragment withdrawCashing;// 提现中
	private WithdrawCashChildFragment withdrawCashalready;// 已提现

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_cash_layout);
		aq = new AQuery(this);
		supportFragmentManager = getSupportFragmentManager();
		// Looks up any fragments the manager restored after re-creation, so the listener shows
		// them instead of adding second copies under the same tag.
		withdrawCashing = (WithdrawCashChildFragment) supportFragmentManager.findFragmentByTag("withdrawCashing");
		withdrawCashalready = (WithdrawCashChildFragment) supportFragmentManager.findFragmentByTag("withdrawCashalready");
		initDisplay();
		// Must come after initDisplay, because the listener has to be registered for this check to
		// add or show the first tab.
		withdraw_cash_radiogroup.check(R.id.withdraw_cashing_radiobutton);

	}

	private void initDisplay() {
		aq.id(R.id.withdraw_cash_header_left_button).clicked(this);
		withdraw_cash_radiogroup = (RadioGroup) aq.id(
				R.id.withdraw_cash_radiogroup).getView();
		withdraw_cash_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						FragmentTransaction transaction = supportFragmentManager
								.beginTransaction();
						// Hiding both first leaves only the selected fragment visible once the
						// transaction commits.
						hideFragments(transaction);
						switch (checkedId) {
						case R.id.withdraw_cashing_radiobutton:
							if (withdrawCashing == null) {
								withdrawCashing = WithdrawCashChildFragment
										.newInstance("0");
								transaction.add(R.id.homecontent, withdrawCashing, "withdrawCashing");
							} else {
								transaction.show(withdrawCashing);
							}
							break;
						case R.id.withdraw_cashalready_radiobutton:
							if (withdrawCashalready == null) {
								withdrawCashalready = WithdrawCashChildFragment
										.newInstance("1");
								transaction.add(R.id.homecontent,
										withdrawCashalready, "withdrawCashalready");
							} else {
								transaction.show(withdrawCashalready);
							}
							break;

						}
						transaction.commit();

					}

				});
		
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (withdrawCashing != null) {
			transaction.hide(withdrawCashing);
		}
		if (withdrawCashalready != null) {
			transaction.hide(withdrawCashalready);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdraw_cash_header_left_button:
			finish();
			break;

		}
	}

}
