/*
 * Lets the user enter a withdrawal amount and choose a bank card, then hands both to the
 * password-confirmation screen. onCreate builds the views and then loads the default card, whose
 * reply fills the bank name, logo and last-four-digits labels and the bankid field. Picking
 * another card from the bank list (request 1) overwrites those same labels and bankid. The
 * next-step button checks that both card labels and the amount are non-empty and starts the
 * password screen as request 2. When that screen returns RESULT_OK, this one also returns
 * RESULT_OK and closes.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.BankInfoBean;
import com.calnovan.xinleju.business.account.mine.entity.BankListBean;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentWalletApi;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.BaseActivity;

public class DrawCashActivity extends BaseActivity implements View.OnClickListener {
	private EditText jineEditText;
	private ImageView shanchuImageView;
	private AQuery aq;
	private ImageView img_bank;
	private RelativeLayout lyt_bank;
	private TextView tv_bankname;
	private TextView tv_bankcard;
	/**
	 * Id of the card on screen, set either by the default-card reply or by the bank-list result
	 * and sent on as the "bankid" extra; it stays null if neither has set it.
	 */
	private String bankid;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.drawcash);
		setTitle("提现");
		aq = new AQuery(this);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory().cacheOnDisc().build();
		initView();
		// Runs after initView because its callback writes into the views that initView looks up.
		getData();
	}
	
	private void getData(){
		final WeiXinLoadingDialog loadingDialog2 = WeiXinLoadingDialog.show(this);
		loadingDialog2.setCanceledOnTouchOutside(true);
		BaseProtocol<BankInfoBean> request = XyreApartmentWalletApi.defaultBankInfo();
		request.callback(new AjaxCallback<BankInfoBean>() {
			@Override
			public void callback(String url, BankInfoBean object,
					AjaxStatus status) {
				loadingDialog2.cancel();
				if(!getAbort()){
					// A missing body or non-200 status returns quietly, leaving the card labels
					// empty so the next-step check will refuse to continue.
					if(object==null ||status.getCode()!=200){
						return;
					}
					if("1".equals(object.result)){
						tv_bankname.setText(object.data.bankname);
						bankid=object.data.bankid;
						ImageLoader.getInstance().displayImage(object.data.imgUrl, img_bank,options);
						String bandCard=object.data.bankcard;
						if(!TextUtils.isEmpty(bandCard)){
							// Only the last four characters are shown: "6222021234567890" has
							// length 16, so subSequence(12, 16) gives "7890" and the label reads
							// "尾号7890"; a card of four or fewer characters is shown whole.
							if(bandCard.length()>4){
								tv_bankcard.setText("尾号"+bandCard.subSequence(bandCard.length()-4, bandCard.length()));	
							}else{
								tv_bankcard.setText("尾号"+bandCard);
							}
						}
					}else{
						// Only the name label gets the prompt; tv_bankcard stays empty, so
						// pressing next still shows the empty-card toast.
						tv_bankname.setText("请添加银行卡");
					}
				}
			}
			
		});
		request.execute(aq, -1L);
	}

	private void cleanEdit() {
		jineEditText.setText("");
		shanchuImageView.setVisibility(View.GONE);
	}

	private void initView() {
		jineEditText = (EditText) aq.id(R.id.jineEditText).getView();
		shanchuImageView = (ImageView) aq.id(R.id.shanchuImageView).getView();
		shanchuImageView.setOnClickListener(this);
		// 添加银行信息布局
		img_bank = (ImageView) aq.id(R.id.img_bank).getView();
		lyt_bank = (RelativeLayout) aq.id(R.id.lyt_bank).getView();
		lyt_bank.setOnClickListener(this);
		tv_bankname = (TextView) aq.id(R.id.tv_bankname).getView();
		tv_bankcard = (TextView) aq.id(R.id.tv_bankcard).getView();
		// 下一步 button
		aq.id(R.id.xiayibuButton).clicked(this);

		jineEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear icon once there is text; only cleanEdit hides it again, so it
				// stays visible if the user deletes the text by typing.
				if (!TextUtils.isEmpty(s)) {
					shanchuImageView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Applied whenever data comes back, whatever the resultCode; unlike the default-card
			// path, the card number is shown as received rather than cut to four digits, and only
			// this path sets the background colour.
			if (data != null) {
				BankListBean.Banklist bankList = (BankListBean.Banklist) data
						.getSerializableExtra("bankbean");
				ImageLoader.getInstance().displayImage(bankList.imgUrl, img_bank, options);
				String bgcolor=bankList.backgroundColor;
				if(!TextUtils.isEmpty(bgcolor)){
					int parseColor = Color.parseColor(bgcolor);
					lyt_bank.setBackgroundColor(parseColor);
				}
				tv_bankname.setText(bankList.bankname);
				tv_bankcard.setText(bankList.bankcard);
				bankid=bankList.bankid;
			}
			break;
		case 2:
			// Only a successful withdrawal is passed up; a cancelled password screen leaves this
			// one open.
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// 清除金额数值 imageview
		case R.id.shanchuImageView:
			cleanEdit();
			break;
		case R.id.lyt_bank:
			intent.setClass(DrawCashActivity.this, BankListActivity.class);
			intent.putExtra("tag", "bank");
			startActivityForResult(intent, 1);
			break;
		case R.id.xiayibuButton:
			String money = jineEditText.getText().toString();
			// Checks the card first, then the amount; the amount is passed on as the raw typed
			// string.
			if(TextUtils.isEmpty(tv_bankcard.getText().toString()) || TextUtils.isEmpty(tv_bankname.getText().toString())){
				ToastUtil.show(this, "银行卡不能为空");
				return;
			}
			if (TextUtils.isEmpty(money)) {
				ToastUtil.show(this, "金额不能为空");
				return;
			}
			intent.setClass(DrawCashActivity.this, DrawCashPasswordActivity.class);
			intent.putExtra("bankid", bankid);
			intent.putExtra("money", money);
			startActivityForResult(intent, 2);
			break;
		}
	}
}
