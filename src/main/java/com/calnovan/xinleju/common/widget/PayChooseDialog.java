/*
 * Lets the user pick one of three payment options in a dialog, then either hands the choice back
 * through OnResult or starts an alipay order itself. showPayDialog builds and shows the dialog,
 * then binds a click handler for each option and for cancel. Each option handler marks its option,
 * dismisses the dialog and calls back. Only the alipay path does work here: unless OnResult claims
 * the tap, it formats the price and fills an O2oAlipay request from the order arguments. The
 * context must be an Activity, since AQuery receives it by cast.
 */
package com.calnovan.xinleju.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.pay.alipay.O2oAlipay;
import com.calnovan.xinleju.framework.util.Environment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 支付方式选择dialog
 */
public final class PayChooseDialog {

	private Context context;
	private Dialog dialog;
	private View view;
	private AQuery aq;

	/**
	 * 显示dialog
	 * 
	 * @param context
	 */
	public void showPayDialog(Context context, final String mOrderId, final Double mShopPrice,
			final String mShopName, final String mShopDes, final String mUserId,
			final String mNotifyUrl) {
		// Unboxes the price, so a null mShopPrice throws NullPointerException. With a null
		// OnResult, the wxpay and upay taps only close the dialog, and alipay always runs the
		// built-in payment.
		showPayDialog(context, mOrderId, mShopPrice.doubleValue(), mShopName, mShopDes, mUserId, mNotifyUrl, "", null);
	}

	/**
	 * 兼容 银行支付
	 * @param context
	 * @param mOrderId
	 * @param mShopPrice
	 * @param mShopName
	 * @param mShopDes
	 * @param mUserId
	 * @param mNotifyUrl
	 * @param merPriv
	 * @param onResult
	 */
	public void showPayDialog(Context context, final String mOrderId, final double mShopPrice,
			final String mShopName, final String mShopDes, final String mUserId,
			final String mNotifyUrl, final String merPriv, final OnResult onResult) {
		this.context = context;
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pay_choose, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.aq = new AQuery((Activity) context, view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = Environment.getInstance().getScreenHeight();
		// 设置窗口宽度为充满全屏
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 设置窗口高度为包裹内容
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 将属性设置给窗体
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);// 点击外部可消失
		dialog.show();
		// 微信支付点击
		aq.id(R.id.wxpay_iv).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option shows its own check mark and hides the other two, so at most one
				// mark is visible.
				aq.id(R.id.upay_choose_ok).visibility(View.GONE);
				aq.id(R.id.alipay_choose_ok).visibility(View.GONE);
				aq.id(R.id.wxpay_choose_ok).visibility(View.VISIBLE);
				dialog.dismiss();
				if (onResult != null) {
					onResult.onWxClicked();
				}
			}
		});
		// 银联支付点击
		aq.id(R.id.upay_iv).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.id(R.id.upay_choose_ok).visibility(View.VISIBLE);
				aq.id(R.id.alipay_choose_ok).visibility(View.GONE);
				aq.id(R.id.wxpay_choose_ok).visibility(View.GONE);
				dialog.dismiss();
				if (onResult != null) {
					onResult.onUmpClicked();
				}
			}
		});
		// ali支付点击
		aq.id(R.id.alipay_iv).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When onAliPayHandled returns true, the caller has taken over and the dialog only
				// closes; false, or a null OnResult, falls through to the built-in payment.
				if (onResult != null && onResult.onAliPayHandled()) {
					dialog.dismiss();
				} else {
					// Two decimals with half-even rounding: 12.5 becomes "12.50", 3 becomes
					// "3.00", 0.125 becomes "0.12". The pattern uses US symbols,
					// so the separator is always a dot.
					DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					String totalFee = decimalFormat.format(mShopPrice);
					aq.id(R.id.alipay_choose_ok).visibility(View.VISIBLE);
					aq.id(R.id.upay_choose_ok).visibility(View.GONE);
					aq.id(R.id.wxpay_choose_ok).visibility(View.GONE);
					O2oAlipay alipayEvent = new O2oAlipay(aq);
					alipayEvent.orderId = mOrderId;
					alipayEvent.body = mShopName;
					// The shop name fills both body and subject.
					alipayEvent.subject = mShopName;
					alipayEvent.totalFee = totalFee;
					alipayEvent.userId = mUserId;
					alipayEvent.outNotifyUrl = mNotifyUrl;
					alipayEvent.merPriv = merPriv;
					// Dismissed before getInfoAndAlipay, so the payment request starts with the
					// dialog already closing.
					dialog.dismiss();
					alipayEvent.getInfoAndAlipay();
				}
			}
		});
		// Cancel closes without any callback, so the caller is not told that the choice was
		// abandoned.
		aq.id(R.id.canel_tv).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	public interface OnResult {
		/**
		 * Return true to take over the alipay tap and skip the built-in request.
		 */
		public boolean onAliPayHandled();// 是否已处理alipay
		public void onWxClicked();
		public void onUmpClicked();
	}
}
