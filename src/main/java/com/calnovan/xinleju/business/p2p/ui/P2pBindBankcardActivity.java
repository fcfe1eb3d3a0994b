/*
 * Lets the user pick a bank from a server-supplied list shown in a popup and type a card number,
 * then requests a card binding and opens the returned URL in P2pOpenHtmlActivity. setupData
 * inflates the popup layout, hands it to POPUtils, and starts an asynchronous request that adds
 * one row per bank to the popup's container. Tapping a row writes the bank name into the selector
 * text, loads that bank's logo and dismisses the popup. The submit button checks that both fields
 * are filled before bindBankCard sends the request behind a loading dialog.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.UrlResponse;
import com.calnovan.xinleju.business.p2p.P2pManagermentRequest;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.business.p2p.bean.P2pRepaymentBeen;
import com.calnovan.xinleju.business.p2p.bean.P2pRepaymentChildBeen;
import com.calnovan.xinleju.common.utils.POPUtils;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.util.List;

public class P2pBindBankcardActivity extends NetWorkActivity{

	/**
	 * Container inside the popup layout that receives one inflated row per bank; it stays empty
	 * until the bank list request succeeds.
	 */
	private LinearLayout ll_ywd;
	@ViewInject(R.id.tv_bank_where)
	private TextView bankSwitch;
	@ViewInject(R.id.et_bankID)
	private EditText bankID;
	/**
	 * Bank list from the latest successful response; row listeners read it by index, so its order
	 * must match the order rows were added to ll_ywd.
	 */
	private List<P2pRepaymentChildBeen> repaymentLimitlist;
	///实现imageBitmap
	private AQuery aq;
	private ImageOptions imageOptions;
	
	@Override
	protected int setView() {
		return R.layout.p2p_bind_bankcard_activity;
	}

	@Override
	protected <T> void onSuccess(String result, int where, T ret) {
		
	}

	@Override
	protected void onFailure(String result, int where) {
		
	}

	@Override
	protected void setupData() {
		
		///加载AQuery
		aq=new AQuery(this);
		
		setGLeft(true, R.drawable.back);
		setGCenter(true, "开通资金托管账户");
		//initPop
		View myView = View.inflate(mContext, R.layout.p2p_bind_bank_change_activity, null);
		ll_ywd= (LinearLayout) myView.findViewById(R.id.ll_ywd);

		P2pManagermentRequest.getVoucherPic()
						.callback(new AjaxCallback<P2pRepaymentBeen>() {
				@Override
				public void callback(String url, P2pRepaymentBeen object,
						AjaxStatus status) {
					// Two checks: the HTTP code must be 200, then the header errorCode string must
					// be "200". An HTTP failure shows a network-error toast with the status
					// message appended. An app-level failure shows header.errorMsg, or the status
					// message when the header is null.
					if (status.getCode() == 200) {
						if (object.header != null
								&& object.header.errorCode.equals("200")) {
							repaymentLimitlist = object.body.repaymentLimitlist;
							for (int i = 0; i < repaymentLimitlist.size(); i++) {
								// Copies the loop index so each listener keeps its own row; for
								// example, the third row captures ls = 2 and shows
								// repaymentLimitlist.get(2).name.
								final int ls=i;
								View v = View.inflate(mContext, R.layout.p2p_banklayout_item, null);
								TextView bankname = (TextView) v.findViewById(R.id.tv_banker);
								LinearLayout llayout = (LinearLayout) v.findViewById(R.id.ll_business_bank);
								TextView money = (TextView) v.findViewById(R.id.tv_db);
								bankname.setText(repaymentLimitlist.get(i).name);
								money.setText(repaymentLimitlist.get(i).desc);
								llayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										bankSwitch.setText(repaymentLimitlist.get(ls).name);
										// The logo goes into iv_pic_bank through the activity's
										// AQuery, with p2p_bank_pic_item as the image options'
										// drawable.
										ImageOptions imageOptions=BitmapUtil.getLoadImageOptions(R.drawable.p2p_bank_pic_item, true);
										BitmapUtil.loadImage(aq.id(R.id.iv_pic_bank),
												repaymentLimitlist.get(ls).imgUrl,
												imageOptions);
										POPUtils.dissMiss();
									}

								});
								ll_ywd.addView(v);
							}
						} else {
							CommonUtil.toast(Toast.LENGTH_SHORT, object.header != null ? object.header.errorMsg : status.getMessage());
						}
					} else {
						CommonUtil.toast(Toast.LENGTH_SHORT, "连接服务器失败，请检查您的网络！"+status.getMessage());
					}
				}
		}).execute(new AQuery(this), -1L);
		
		// 添加自定义的布局
		POPUtils.setPop(myView);
	}

	@OnClick(R.id.tv_bank_where)
	public void showPopup(View v) {

		// Opens the popup registered in setupData, passing the tapped selector view.
		POPUtils.show(v);
	}
	// 立即绑定
	@OnClick(R.id.bt_submitBankMes)
	public void sure(View v){
		String bankNum=bankID.getText().toString().trim();
		String bankName=bankSwitch.getText().toString().trim();
		// Both values are trimmed, so whitespace-only input counts as empty. bankName is the
		// selector's current text, which a row tap sets to the chosen bank's name.
		if(TextUtils.isEmpty(bankNum)||TextUtils.isEmpty(bankName)){
			CommonUtil.toast(Toast.LENGTH_SHORT, "有资料未填写！");
		}else{
			bindBankCard(bankNum, bankName);
		}
		
	}

	private void bindBankCard(String bankNum,String bankName){
		// Shown before the request; the callback cancels it first, on both success and failure.
		final WeiXinLoadingDialog wxDialog=WeiXinLoadingDialog.show(P2pBindBankcardActivity.this);
		
		// The card type sent is always "1".
		final String cardType="1";
		AjaxCallback<UrlResponse> callback =new AjaxCallback<UrlResponse>(){
			@Override
			public void callback(String url, UrlResponse result, AjaxStatus status) {
		
					wxDialog.cancel();
					// Success here means a response whose body carries a non-null URL. This
					// activity finishes after launching the page, so going back skips it.
					if (result != null && result.body.url != null) {
						Intent intent=new Intent(mContext, P2pOpenHtmlActivity.class);
						intent.putExtra("url", result.body.url);
						startActivity(intent);
						finish();
					} else {
						CommonUtil.toast(Toast.LENGTH_SHORT, "绑定银行卡失败！"+status.getMessage());
					}
			}
		};
		P2pManagermentRequest.
		bindBankcard(bankName, cardType, bankNum).
		callback(callback).
		execute(new AQuery(P2pBindBankcardActivity.this));
		
	}
}
