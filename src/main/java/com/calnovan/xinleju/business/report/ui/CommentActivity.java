/*
 * Screen that sends a rating and comment text for one incident through ReportRequest.comment and
 * reports the outcome with toasts. The incident id comes from the launching intent and is kept
 * across recreation, and postComment receives the rating and text. The reply is parsed with Gson
 * into MaintainComplaintSubmitResult, and its Head decides which toast is shown.
 */
package com.calnovan.xinleju.business.report.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.calnovan.xinleju.business.report.ReportRequest;
import com.calnovan.xinleju.business.report.entity.MaintainComplaintSubmitResult;
import com.calnovan.xinleju.framework.ui.BaseCommentActivity;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;

public final class CommentActivity extends BaseCommentActivity {

	private static final String TAG = CommentActivity.class.getSimpleName();

	public static final String KEY_ID = "incidentID";

	/**
	 * Starts as empty text but is replaced in onCreate, possibly by null if the intent lacks the
	 * extra.
	 */
	private String incidentID = "";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_ID, incidentID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			incidentID = getIntent().getStringExtra(KEY_ID);
		} else {
			incidentID = savedInstanceState.getString(KEY_ID);
		}
	}

	@Override
	protected void postComment(float rating, String commentContent) {
		// Without a network the request is never sent and only a toast is shown.
		if (!Environment.getInstance().isNetworkAvailable()) {
			CustomToast.makeText(getApplicationContext(), "网络未连接", 2000L).show();
			return;
		}

		// 服务商名称写死
		final String serviceName = "示例服务商";
		// Captured so the callback can check whether the screen is finishing before toasting,
		// since the reply can arrive after the user has left.
		final Activity activity = CommentActivity.this;
		// The int cast truncates the float rating toward zero, so 4.5 is sent as 4.
		ReportRequest.comment(CommentActivity.this, incidentID, serviceName, (int) rating, commentContent, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				DebugLog.d(TAG, "json = " + json);

				final Gson gson = new Gson();
				try {
					MaintainComplaintSubmitResult complaintResult = gson.fromJson(json, MaintainComplaintSubmitResult.class);
					// A null or empty reply makes Gson return null and nothing is shown; a reply
					// with a null Message also shows nothing.
					if (complaintResult != null) {
						MaintainComplaintSubmitResult.Message message = complaintResult.getMessage();
						if (message != null) {
							MaintainComplaintSubmitResult.Message.Head head = message.getHead();
							// A missing Head makes getIsSucc throw, which lands in the catch below
							// and shows the generic failure toast.
							if (head.getIsSucc() == 1) { // 成功
								if (!activity.isFinishing()) {
									CustomToast.makeText(activity, "评论成功", 2000L).show();
								}
							} else { // 失败
								if (!activity.isFinishing()) {
									// Server error text is preferred; a null or empty one falls
									// back to the default failure text.
									String discription = head.getErrMsg();
									if (TextUtils.isEmpty(discription)) {
										discription = "评论失败";
									}
									CustomToast.makeText(activity, discription, 2000L).show();
								}
							}
						}
					}
				} catch (Exception e) {
					// Malformed JSON or a missing Head ends up here, where it is logged and
					// reported with the generic failure toast.
					DebugLog.e(TAG, "postComment()", e);
					if (!activity.isFinishing()) {
						CustomToast.makeText(activity, "评论失败", 2000L).show();
					}
				}
			}

		});

	}
}
