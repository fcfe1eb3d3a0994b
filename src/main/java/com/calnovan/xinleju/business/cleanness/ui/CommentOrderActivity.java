/*
 * Lets the user rate and comment on a cleaning order. postComment overrides the base comment
 * screen's hook and sends the order's uuid, the text and the rating through
 * CleannessRequest.commentOrder. Response code 1 counts as success: the activity returns RESULT_OK
 * with the rating and the order, then finishes. The order comes from the "order" extra and is
 * saved across recreation.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.business.cleanness.CleannessRequest;
import com.calnovan.xinleju.business.cleanness.entity.CommentOrderResult;
import com.calnovan.xinleju.business.cleanness.entity.Order;
import com.calnovan.xinleju.framework.ui.BaseCommentActivity;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.Environment;

/**
 * "评论订单" Activity
 * 
 */
public final class CommentOrderActivity extends BaseCommentActivity {

	public static final String KEY_ORDER = "order";

	private Order order;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_ORDER, order);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			order = getIntent().getParcelableExtra(KEY_ORDER);
		} else {
			order = savedInstanceState.getParcelable(KEY_ORDER);
		}
	}

	@Override
	protected void postComment(final float rating, String comment) {
		// Without a network connection no request is sent. Only a toast is shown.
		if (!Environment.getInstance().isNetworkAvailable()) {
			CustomToast.makeText(getApplicationContext(), "网络未连接", 2000).show();
			return;
		}

		// The rating is truncated for the request, so 3.5 stars is sent as 3. The result intent
		// still carries the original float.
		CleannessRequest.commentOrder(this, order.getUuid(), comment, (int) rating, new AjaxCallback<CommentOrderResult>() {

			@Override
			public void callback(String url, CommentOrderResult commentOrderResult, AjaxStatus status) {
				// An empty message covers two cases: a null result, and a code other than 1 with
				// no message from the server. Both fall back to "评论订单失败".
				String errorMsg = "";
				if (commentOrderResult != null) {
					int code = commentOrderResult.getCode();
					if (code == 1) {
						CustomToast.makeText(CommentOrderActivity.this, "评论订单成功", 2000).show();
						Intent intent = new Intent();
						intent.putExtra("rating", rating);
						intent.putExtra("order", order);
						CommentOrderActivity.this.setResult(Activity.RESULT_OK, intent);
						CommentOrderActivity.this.finish();
						return;
					} else {
						errorMsg = commentOrderResult.getMsg();
					}
				}
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = "评论订单失败";
				}
				CustomToast.makeText(CommentOrderActivity.this, errorMsg, 2000).show();
			}
		});
	}
}
