/*
 * Shows bank and identity details with most characters masked. setupData reads a string array from
 * the intent extra "userInfoMsg", masks entries 1 to 5 by fixed prefix and suffix lengths and
 * writes them to the injected TextViews. Entry 0 is shown unmasked, and the array needs at least
 * six entries.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;

public class P2pBankFundCollcatiobnOpenUserActivity extends NetWorkActivity {
	@ViewInject(R.id.tv_bankname)
	private TextView bankName;
	@ViewInject(R.id.tv_banknum)
	private TextView bankCardNum;
	@ViewInject(R.id.tv_phonenumbank)
	private TextView phoneBankNum;
	@ViewInject(R.id.tv_name)
	private TextView userName;
	@ViewInject(R.id.tv_indentifynum)
	private TextView indentifyNum;
	@ViewInject(R.id.tv_phonenum)
	private TextView phoneNum;
	@Override
	protected int setView() {
		return R.layout.p2p_bank_fund_collcatiobn_open_user_activity;
	}

	@Override
	protected <T> void onSuccess(String msg, int where, T t) {
		
	}

	@Override
	protected void onFailure(String msg, int where) {
		
	}

	@Override
	protected void setupData() {
		setGLeft(true, R.drawable.back);
		setGCenter(true, "资金托管账户");
		String[] gString = getIntent().getStringArrayExtra("userInfoMsg");
		// Adds one asterisk for values under three characters and two otherwise, so a
		// four-character entry shows its first character plus two asterisks.
		String nameStr = gString[3].substring(0,1);
		if(gString[3].length()<3){
			nameStr+="*";
		}else{
			nameStr+="**";
		}
		// Keeps the first 8 and last 1 characters around nine asterisks, so an 18-character value
		// stays 18 long.
		String identStr = gString[4].substring(0,8)+"*********"+gString[4].substring(gString[4].length()-1);
		String bankCardStr = "***************"+gString[1].substring(gString[1].length()-4);
		// Phone entries keep 3 leading and 4 trailing characters: 12345678901 becomes 123****8901.
		String phonebankCardStr = gString[2].substring(0,3)+"****"+gString[2].substring(gString[2].length()-4);
		String phoneStr = gString[5].substring(0,3)+"****"+gString[5].substring(gString[5].length()-4);
		bankName.setText(gString[0]);
		bankCardNum.setText(bankCardStr);
		phoneBankNum.setText(phonebankCardStr);
		userName.setText(nameStr);
		indentifyNum.setText(identStr);
		phoneNum.setText(phoneStr);		
	}
	
}
