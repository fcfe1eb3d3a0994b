/*
 * Builds a yes/no confirmation dialog in code for cancelling an order. Pressing yes checks the
 * network, then sends an order-state update to "CANCELED" for the order's uuid. It reports the
 * outcome through the optional OnResult callback and then closes the dialog. Pressing no only
 * closes it. The dialog is not cancelable and is as wide as the screen.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.cleanness.CleannessRequest;
import com.calnovan.xinleju.business.cleanness.entity.Order;
import com.calnovan.xinleju.business.cleanness.entity.PutOrderStateResult;
import com.calnovan.xinleju.framework.ui.dialog.CustomDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.UIUtil;

public final class CancelOrderConfirmDialog extends CustomDialog {
	private static final String TAG = CancelOrderConfirmDialog.class.getSimpleName();
	
	/**
	 * Receives a success flag and a user-facing message; the listener passed in may be null, since
	 * every call is guarded.
	 */
	public interface OnResult {
		void onResult(boolean success, String message);
	}
	
	/**
	 * 构造函数
	 * @param activity
	 */
	public CancelOrderConfirmDialog(final Activity activity, final Order order, final OnResult onResult) {
		super(activity);
		
		// 布局背景
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.parseColor("#868686"));
		
		// 10 dp converted to pixels, used as the title's top and bottom padding.
		int padding = UIUtil.dip2px(activity, 10);
		// One params object is shared by the title, the footer and both buttons, all full width.
		LinearLayout.LayoutParams lpmw = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		TextView titleTv = new TextView(activity);
		titleTv.setText("是否取消订单？");
		titleTv.setTextSize(16);
		titleTv.setTextColor(Color.parseColor("#888888"));
		titleTv.setBackgroundColor(Color.parseColor("#dbdbdb"));
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setPadding(0, padding, 0, padding);
		layout.addView(titleTv, lpmw);
		
		// The vertical footer stacks the buttons: yes, then a divider, then no.
		LinearLayout footer = new LinearLayout(getActivity());
		footer.setOrientation(LinearLayout.VERTICAL);
		layout.addView(footer, lpmw);
		
		Button okBtn = new Button(getActivity());
		okBtn.setText("是");
		okBtn.setTextSize(18);
		okBtn.setTextColor(Color.parseColor("#ff8b02"));
		okBtn.setBackgroundResource(R.drawable.state_list_rectangle_solid_white);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, a 2000 ms toast is shown and the dialog closes without calling
				// onResult.
				if (Environment.getInstance().isNetworkAvailable()) {
					// The order must be non-null, because its uuid is read at click time.
					CleannessRequest.updateOrderState(activity, order.getUuid(), 
							"CANCELED", 
							new AjaxCallback<PutOrderStateResult>() {
						@Override
						public void callback(String url, PutOrderStateResult putOrderStateResult, AjaxStatus status) {
							DebugLog.d(TAG, "updateOrderState callback() PutOrderStateResult = "
									+ putOrderStateResult + " , code = " + status.getCode());
							
							// Code 1 reports success; another code with a non-empty msg reports
							// that msg; a null result or empty msg falls through to the generic
							// failure. Each path dismisses.
							if (putOrderStateResult != null) {
								if (putOrderStateResult.getCode() == 1) {
									if (onResult != null) {
										onResult.onResult(true, "取消订单成功");
									}
									dismiss();
									return;
								} else {
									String message = putOrderStateResult.getMsg();
									if (!TextUtils.isEmpty(message)) {
										if (onResult != null) {
											onResult.onResult(false, message);
										}
										dismiss();
										return;
									}
								}
							}
							
							if (onResult != null) {
								onResult.onResult(false, "取消订单失败");
							}
							dismiss();
						}
					}.progress(CancelOrderConfirmDialog.this));
				} else {
					CustomToast.makeText(activity, "网络未连接", 2000).show();
					dismiss();
				}
			}
		});
		footer.addView(okBtn, lpmw);
		
		// 加分割线
		ImageView seperator = new ImageView(getActivity());
		seperator.setBackgroundColor(Color.parseColor("#dbdbdb"));
		// The divider height is 1 raw pixel, not dp.
		footer.addView(seperator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		
		Button cancelBtn = new Button(getActivity());
		cancelBtn.setText("否");
		cancelBtn.setTextSize(18);
		cancelBtn.setTextColor(Color.parseColor("#75b9e6"));
		cancelBtn.setBackgroundResource(R.drawable.state_list_rectangle_solid_white);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		footer.addView(cancelBtn, lpmw);
		
		setContentView(layout);
		setCancelable(false);
		setWindowWidth(Environment.getInstance().getScreenWidth());
	}
	
}
