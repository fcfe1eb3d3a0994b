/*
 * Collects a card holder, card number, bank, branch and SMS code, then submits them to the wallet
 * API as a new bank card. Tapping the bank field loads the supported-bank list on first use and
 * keeps it. Each name goes into bankList and each name-to-id pair into bankmap, and a bottom
 * picker sets bankId from the chosen name. Tapping the code button disables it and starts a
 * one-second Timer whose ticks reach the UI thread through the Handler as a 60-second countdown;
 * it also requests a code, which is stored in code. The add button runs the checks in upLoad, then
 * addBank sends the request and closes the screen on success.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.mine.entity.BankBasicListBean;
import com.calnovan.xinleju.business.account.mine.entity.CodeBean;
import com.calnovan.xinleju.business.account.mine.entity.WalletBaseResponse;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentWalletApi;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加银行卡
 *
 */
public class AddBankActivity extends BaseActivity implements View.OnClickListener {
	private EditText edit_user, edit_card, edit_code, edit_address;
	private TextView tv_choosebank, tv_getcode;
	private AQuery aq;
	private CheckBox checkbox;
	private Button tianjiaButton;
	private Timer timer;
	/**
	 * Verification code returned by the server; upLoad will not submit while it is still null or
	 * empty, so the user must request a code first.
	 */
	private String code;
	/**
	 * Bank names in server order, filled by getBasicBankList and reused so later taps open the
	 * picker without another request.
	 */
	private ArrayList<String> bankList = new ArrayList<>();
	/**
	 * Maps each bank name to its id; when a name repeats, the last id received wins.
	 */
	private HashMap<String, String> bankmap = new HashMap<>();
	/**
	 * Id of the chosen bank, looked up by name in bankmap when the user picks an item.
	 */
	private String bankId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.addbank);
		setTitle("添加银行卡");
		aq = new AQuery(this);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_choosebank:
			if (bankList.size() > 0) {// 银行列表有则显示List
				ShowBottomList.showList(AddBankActivity.this, bankList, 0,
						new ShowBottomList.OnItemClick() {

							@Override
							public void onItemClick(String str, int i) {
								if (!TextUtils.isEmpty(str)) {
									tv_choosebank.setText(str);
								}
								// The id is looked up even when the label is not updated; a name
								// missing from bankmap sets bankId to null, which upLoad rejects.
								bankId = bankmap.get(str);
							}
						});
			} else {// 没有则去请求银行列表
				getBasicBankList();
			}
			break;
		case R.id.tv_getcode:// 获取验证码
			// Disabled before the countdown starts so another tap cannot start a second timer and
			// request; the Handler enables it again when the count reaches zero.
			tv_getcode.setClickable(false);
			startTimer();
			getCode();
			break;
		case R.id.tianjiaButton:
			upLoad();// 添加银行卡
			break;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		edit_user = (EditText) aq.id(R.id.edit_user).getView();
		edit_card = (EditText) aq.id(R.id.edit_card).getView();
		tv_choosebank = (TextView) aq.id(R.id.tv_choosebank).getView();
		tv_choosebank.setOnClickListener(this);
		edit_code = (EditText) aq.id(R.id.edit_code).getView();
		edit_address = (EditText) aq.id(R.id.edit_address).getView();
		tv_getcode = (TextView) aq.id(R.id.tv_getcode).getView();
		tv_getcode.setOnClickListener(this);
		checkbox = (CheckBox) aq.id(R.id.checkbox).getView();
		tianjiaButton = (Button) aq.id(R.id.tianjiaButton).getView();
		tianjiaButton.setOnClickListener(this);
	}

	/**
	 * 上传
	 */
	private void upLoad() {
		// Checks run in a fixed order and stop at the first failure, so the user sees one toast at
		// a time.
		String bankusername = edit_user.getText().toString().trim();
		String banknum = edit_card.getText().toString().trim();
		String bank = edit_address.getText().toString().trim();
		String editcode = edit_code.getText().toString().trim();
		if (TextUtils.isEmpty(bankusername)) {
			ToastUtil.show(this, "持卡人不能为空");// 弹出提示
			return;
		}
		if (TextUtils.isEmpty(banknum)) {
			ToastUtil.show(this, "银行卡号不能为空");// 弹出提示

			return;
		}
		// Only card numbers of 16, 18 or 19 characters pass; a 17-digit number, for example, shows
		// the length toast and returns.
		if (banknum.length() == 19 || banknum.length() == 16
				|| banknum.length() == 18) {

		} else {
			ToastUtil.show(this, "银行卡号位数不对");// 弹出提示
			return;
		}

		if (TextUtils.isEmpty(bankId)) {
			ToastUtil.show(this, "所选银行不能为空");// 弹出提示
			return;
		}
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(this, "验证码未获取");// 弹出提示
			return;
		}
		if (TextUtils.isEmpty(editcode)) {
			ToastUtil.show(this, "验证码不能为空");// 弹出提示
			return;
		}
		if (TextUtils.isEmpty(bank)) {
			ToastUtil.show(this, "开户行不能为空");// 弹出提示
			return;
		}

		if (!checkbox.isChecked()) {
			ToastUtil.show(this, "请同意协议");// 弹出提示
			return;
		}
		// Disabled so repeated taps cannot send duplicate requests; the callback in addBank
		// enables it again whatever the outcome.
		tianjiaButton.setClickable(false);
		addBank(banknum, bankusername, bankId, bank, editcode);
	}

	/**
	 * 添加银行卡
	 */
	private void addBank(String num, String username, String type,
			String address, String code) {
		final WeiXinLoadingDialog dialog = WeiXinLoadingDialog.show(this);
		dialog.setCanceledOnTouchOutside(true);
		BaseProtocol<WalletBaseResponse> protocol = XyreApartmentWalletApi
				.addBank(num, username, type, address, code);
		protocol.callback(new AjaxCallback<WalletBaseResponse>() {

			@Override
			public void callback(String url, WalletBaseResponse ret,
					AjaxStatus status) {
				// The dialog and button are restored before the abort check, so neither stays
				// stuck when the request is aborted.
				dialog.cancel();
				tianjiaButton.setClickable(true);
				if (getAbort()) {
					return;
				}
				if (ret != null) {
					// Only an HTTP 200 with a parsed body is acted on; other outcomes just close
					// the dialog.
					if (status.getCode() == 200) {
						if ("1".equals(ret.result)) {// 返回1操作成功
							ToastUtil.show(AddBankActivity.this, "添加成功");// 弹出提示
							finish();
						} else {
							ToastUtil.show(AddBankActivity.this, ret.message);// 弹出提示
						}
					}
				}
			}
		});
		protocol.execute(aq, -1L);

	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		final WeiXinLoadingDialog dialog = WeiXinLoadingDialog.show(this);
		dialog.setCanceledOnTouchOutside(true);
		// The phone number comes from the logged-in user; with no user the request is built with a
		// null number.
		UserInfo userInfo = GlobalConstants.getUserInfo();
		String phonenum = null;
		if (userInfo != null) {
			phonenum = userInfo.phone_number;

		}
		BaseProtocol<CodeBean> protocol = XyreApartmentWalletApi
				.getCode(phonenum);
		protocol.callback(new AjaxCallback<CodeBean>() {

			@Override
			public void callback(String url, CodeBean ret, AjaxStatus status) {
				dialog.cancel();
				if (getAbort()) {
					return;
				}
				if (ret != null) {
					if (status.getCode() == 200) {
						// Kept only on an HTTP 200 with a body; upLoad reads it later.
						code = ret.data.verificationCode;
					}
				}
			}
		});
		protocol.execute(aq, -1L);

	}

	/**
	 * 开启计时器
	 */
	private void startTimer() {
		timer = new Timer();
		// No delay and a one-second period, so 60 shows at once and the value drops by one each
		// second.
		timer.schedule(new TimerTask() {
			// The counter lives in the task, so each call to startTimer counts down from 60 on its
			// own.
			int i = 60;

			@Override
			public void run() {
				// TimerTask runs on a background thread, so the value is posted to the Handler
				// instead of touching views here.
				Message msg = new Message();
				msg.what = 1;
				// Posts the current value, then decrements: 60, 59, … 0; the tick carrying 0 makes
				// the Handler cancel the timer.
				msg.obj = i--;
				handler.sendMessage(msg);
			}
		}, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Drops pending countdown messages so none reach tv_getcode after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Created on the main thread, so countdown ticks update the UI there. A tick above zero shows
	 * the seconds left and keeps the button disabled; a tick of zero cancels the timer and enables
	 * the button with the retry text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int i = (Integer) msg.obj;
			if (i > 0) {
				tv_getcode.setText(i + "秒以后\n重新获取");
				tv_getcode.setClickable(false);

			} else {
				timer.cancel();
				tv_getcode.setText("重新获取");
				tv_getcode.setClickable(true);

			}
		}
	};

	/**
	 * 获取支持的银行列表
	 */
	private void getBasicBankList() {
		final WeiXinLoadingDialog dialog = WeiXinLoadingDialog.show(this);
		dialog.setCanceledOnTouchOutside(true);
		BaseProtocol<BankBasicListBean> protocol = XyreApartmentWalletApi
				.getBasicBankList();
		protocol.callback(new AjaxCallback<BankBasicListBean>() {

			@Override
			public void callback(String url, BankBasicListBean ret,
					AjaxStatus status) {
				dialog.cancel();
				if (getAbort()) {
					return;
				}
				if (ret != null) {
					if (status.getCode() == 200) {
						ArrayList<BankBasicListBean.BankList> banklist = ret.data.banklist;
						// Called only while bankList is empty, so the list is built up from
						// nothing here.
						for (BankBasicListBean.BankList bank : banklist) {
							bankmap.put(bank.bankname, bank.bankid);
							bankList.add(bank.bankname);
						}
						ShowBottomList.showList(AddBankActivity.this,
								bankList, 0, new ShowBottomList.OnItemClick() {

									@Override
									public void onItemClick(String str, int i) {
										if (!TextUtils.isEmpty(str)) {
											tv_choosebank.setText(str);
										}
										bankId = bankmap.get(str);
									}
								});
					}
				}
			}
		});
		protocol.execute(aq, -1L);

	}
}
