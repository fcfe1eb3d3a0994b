/*
 * Acts as an entry activity: opened normally it starts SplashActivity, and reopened through exit
 * it finishes and ends the process. A static isExit flag carries the request from exit to
 * whichever instance receives the intent. While registered with the default EventBus it also
 * answers ImEngineReadyEvent by loading IM contacts and fetching their user details, tracking
 * progress in GlobalConstants.IM_Init.
 */
package com.calnovan.xinleju.business.index.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoLstResponse;
import com.calnovan.xinleju.common.event.ImEngineReadyEvent;
import com.calnovan.xinleju.common.view.im.contacts.ContactsView;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * @title 初始化Activity视图
 */
public final class InitActivity extends Activity {

	private static final String TAG = InitActivity.class.getSimpleName();
	/**
	 * Static so that exit, which has no instance, can pass the request on; set by exit and cleared
	 * by onNewIntent once acted upon.
	 */
	private static boolean isExit = false;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		DebugLog.d(TAG, "onCreate() isExit=" + isExit);
		// Routing the launch intent through onNewIntent gives a fresh instance and a reused one
		// the same handling, since CLEAR_TOP without a single-top flag can recreate this activity
		// instead of delivering onNewIntent.
		this.onNewIntent(this.getIntent());
		// exit() sets isExit = true; only register for events when not exiting.
		if (!isExit) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		DebugLog.i(TAG, "onNewIntent() isExit=" + isExit);
		if (!isExit) {
			// Start splash screen.
			Intent intentMain = new Intent(this, SplashActivity.class);
			startActivity(intentMain);
		} else {
			isExit = false;
			finish();
			// Posted rather than run directly so finish returns first; System.exit then ends the
			// whole process on a later pass of the message loop.
			AQUtility.postDelayed(new Runnable() {
				public void run() {
					System.exit(0);
				}
			}, 0L);
		}
	}

	public static void exit(Context context) {
		// When the application may stop, CLEAR_TOP removes the activities above InitActivity and
		// brings the intent here to end the process; otherwise the home screen is launched in a
		// new task and the app stays alive in the background.
		if (MainApplication.canStopApplication()) {
			DebugLog.i(TAG, "Exiting application.");
			isExit = true;
			Intent intent = new Intent(context, InitActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} else {
			DebugLog.d(TAG, "Hide application.");
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			context.startActivity(intent);
		}
	}

	/**
	 * EventBus calls this on a background thread. IM_Init acts as a state: negative means not
	 * loaded or the last request failed, 0 means started, 1 means done, and only a negative value
	 * starts a load. It is set to 0 before the token and guest checks, so a skipped load, a null
	 * contact list or an empty one is not tried again on later events.
	 */
	public void onEventBackgroundThread(ImEngineReadyEvent event) {
		if (GlobalConstants.IM_Init < 0) {
			GlobalConstants.IM_Init = 0;
			if (!TextUtils.isEmpty(GlobalConstants.token) && GlobalConstants.idType != GlobalConstants.ID_GUEST) {
				XYREIMEngine imEngine = XYREIMEngine.getInstance();
				List<Contact> contacts = imEngine.getContactMgr().getAllContacts();
				DebugLog.e("zbl", "Contact load : " + (contacts == null ? null : contacts.size()));
				if (null != contacts) {
					// Joins each contact's name, or its id when the name is empty, with commas:
					// ids 12 (no name) and 34 (named n34) give "12,n34". No request is sent when
					// the list is empty.
					StringBuilder builder = new StringBuilder();
					for (Contact contact : contacts) {
						DebugLog.e("zbl", "contacts : " + contact.getContactId() + " : " + contact.getContactName());
						if (builder.length() > 0) {
							builder.append(",");
						}
						if (TextUtils.isEmpty(contact.getContactName())) {
							builder.append(contact.getContactId());
						} else {
							builder.append(contact.getContactName());
						}

					}
					DebugLog.e("zbl", "getUserList : " + builder.toString());
					if (builder.length() > 0) {
						AccountRequest.getUserList(InitActivity.this, builder.toString(),
								new AjaxCallback<UserInfoLstResponse>() {
									@Override
									public void callback(String url, UserInfoLstResponse object, AjaxStatus status) {
										// A response with a user list stores each user through
										// ContactsView and marks the load done; a missing body or
										// list sets IM_Init back to -1 so the next event retries.
										if (object != null && object.user_list != null) {
											for (UserInfo userInfo : object.user_list) {
												ContactsView.setImUserInfo(userInfo);
												DebugLog.d("zbl", "setImUserInfo " + userInfo.uuid + " phone="
														+ userInfo.phone_number + " nick=" + userInfo.nickname);
											}
											GlobalConstants.IM_Init = 1;
										} else {
											GlobalConstants.IM_Init = -1;
										}
									}
								});
					}

				}
			}
		}
	}
}
