/*
 * Shows the members registered to one room and lets a member be removed. The community name, room
 * text and room id come from the launching intent on first creation and from saved state
 * afterwards, and onSaveInstanceState writes the same three keys back. onCreate fills the header,
 * attaches an empty adapter and asks the server for the room's user list under a progress dialog;
 * the callback fills the adapter or shows a notice. Each row's delete button carries its position
 * as a tag, and only one delete request runs at a time.
 */
package com.calnovan.xinleju.business.account.auth;

import android.app.Activity;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoLstResponse;
import com.calnovan.xinleju.common.bean.response.Response;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HouseManagerActivity extends BaseActivity {
	static final String TAG = HouseManagerActivity.class.getSimpleName();
	/**
	 * These names match the extras AuthInfoActivity puts on the intent, so the same keys serve
	 * both the intent and saved state.
	 */
	private static final String KEY_COMMUNITY = "community";
	private static final String KEY_ROOM = "room";
	private static final String KEY_ROOM_ID = "room_id";
	/**
	 * The empty defaults are replaced in onCreate; a missing extra or saved entry leaves them
	 * null.
	 */
	private String community = "";
	private String room = "";
	private int roomId;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_COMMUNITY, community);
		outState.putString(KEY_ROOM, room);
		outState.putInt(KEY_ROOM_ID, roomId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			community = intent.getStringExtra(KEY_COMMUNITY);
			room = intent.getStringExtra(KEY_ROOM);
			// A missing room id becomes 0, and the member list is still requested with it.
			roomId = intent.getIntExtra(KEY_ROOM_ID, 0);
		} else {
			community = savedInstanceState.getString(KEY_COMMUNITY);
			room = savedInstanceState.getString(KEY_ROOM);
			roomId = savedInstanceState.getInt(KEY_ROOM_ID, 0);
		}

		setTitle("房屋管理");

		getContentView().getRightBtn().setVisibility(View.GONE);

		addContentView(R.layout.my_auth_house_manager);
		TextView communityTv = (TextView) findViewById(R.id.my_auth_house_manager_community_text);
		TextView roomTv = (TextView) findViewById(R.id.my_auth_house_manager_room_text);
		communityTv.setText(community);
		roomTv.setText(room);

		// Created without data so the list is attached before the response arrives; setItems fills
		// it later from the callback.
		final UserInfoAdapter userInfoAdapter = new UserInfoAdapter(null);
		ListView listView = (ListView) findViewById(R.id.my_auth_house_manager_list_view);
		listView.setAdapter(userInfoAdapter);

		ProgressDialog progressDialog = Request.getProgressDialog(this, "载入中");

		AjaxCallback<UserInfoLstResponse> callback = new AjaxCallback<UserInfoLstResponse>() {
			@Override
			public void callback(String url, UserInfoLstResponse userInfoLstResponse, AjaxStatus status) {
				super.callback(url, userInfoLstResponse, status);
				DebugLog.d(TAG, "getUserListByRoom callback() userInfoLstResponse = " + userInfoLstResponse);

				if (userInfoLstResponse != null) {
					List<UserInfo> userInfoLst = userInfoLstResponse.user_list;
					// A null response, a null list and an empty list all fall through to the same
					// no-members notice.
					if (userInfoLst != null && !userInfoLst.isEmpty()) {
						userInfoAdapter.setItems(userInfoLst);
						return;
					}
				}
				// The toast is skipped when the activity is closing, since the response can arrive
				// after the user has left.
				if (!isFinishing()) {
					CustomToast.makeText(getApplicationContext(), "没有室成员", 3500).show();
				}
			}
		}.progress(progressDialog);

		// roomId must already be set here; it was read from the intent or saved state above.
		AccountRequest.getUserListByRoom(this, roomId, callback);
	}

	static class UserInfoAdapter extends ItemAdapter<UserInfo> implements View.OnClickListener {
		/**
		 * Static, so one flag is shared by every adapter instance and outlives the activity until
		 * a delete callback clears it; it keeps at most one delete request in flight.
		 */
		static final AtomicBoolean ISDELETING = new AtomicBoolean(false);

		protected UserInfoAdapter(List<UserInfo> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DebugLog.d(TAG, "getView()");
			UserInfo userInfo = getItem(position);
			ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.my_auth_house_manager_item, convertView, parent);
			if (userInfo != null) {

				TextView hostTv = (TextView) viewHolder.getWidgetView(R.id.my_auth_house_manager_item_name);
				StringBuilder nameStringBuilder = new StringBuilder();
				// The shown name is the nickname, or the username when nickname is null or empty,
				// followed by the group label in parentheses.
				if (TextUtils.isEmpty(userInfo.nickname)) {
					nameStringBuilder.append(userInfo.username);
				} else {
					nameStringBuilder.append(userInfo.nickname);
				}

				// group_id arrives as a string and indexes GlobalConstants.IdNames; if it does not
				// parse, id stays 0 and the first label is used. For example group_id "2" shows
				// IdNames[2].
				int id = 0;
				try {
					id = Integer.parseInt(userInfo.group_id);
				} catch (Exception ex) {
					DebugLog.e(TAG, "getView() parseInt()", ex);
				}
				nameStringBuilder.append('(').append(GlobalConstants.IdNames[id]).append(')');

				hostTv.setText(nameStringBuilder.toString());

				TextView phoneTv = (TextView) viewHolder.getWidgetView(R.id.my_auth_house_manager_item_phone);
				// Phone and icon views are null-checked so the row still binds when the layout
				// lacks them.
				if (phoneTv != null) {
					phoneTv.setText(userInfo.phone_number);
				}

				ImageView iconIv = (ImageView) viewHolder.getWidgetView(R.id.my_auth_house_manager_item_icon);
				if (iconIv != null) {
					ImageLoadUtil.asyncLoad(iconIv, userInfo.image, R.drawable.user_head);
				}
			}

			// The tag holds the row position that onClick reads back; it is reset on every bind
			// because rows are recycled.
			View deleteBtn = viewHolder.getWidgetView(R.id.my_auth_house_manager_item_delete_btn);
			deleteBtn.setTag(position);
			deleteBtn.setOnClickListener(this);
			return viewHolder.getConvertView();
		}

		@Override
		public void onClick(View v) {
			// The button's context is cast to Activity because the adapter keeps no context of its
			// own.
			final Activity activity = (Activity) v.getContext();
			// While a request is pending, a further tap only shows a wait message and sends
			// nothing.
			if (ISDELETING.get()) {
				CustomToast.makeText(activity, "有一个成员正在被删除，请稍等！", 3500).show();
			} else {
				ISDELETING.set(true);

				// position and userInfo are captured now, and that same position is removed when
				// the response succeeds.
				final int position = (Integer) v.getTag();
				final UserInfo userInfo = getItem(position);
				DebugLog.d(TAG, "deleting userInfo = " + userInfo);
				AccountRequest.delRoomMember(activity, userInfo.user_domain_id,
						new AjaxCallback<Response>() {
							@Override
							public void callback(String url, Response response, AjaxStatus status) {
								super.callback(url, response, status);

								DebugLog.d(TAG, "delRoomMember callback() response = " + response);

								// Only a response whose code equals "success" removes the row; a
								// null response or any other code shows the failure toast.
								if (response != null && "success".equals(response.code)) {
									UserInfoAdapter.this.remove(position);
									if (!activity.isFinishing()) {
										CustomToast.makeText(activity, "删除【" + (TextUtils.isEmpty(userInfo.nickname) ? userInfo.username : userInfo.nickname) + "】成功", 2000).show();
									}
									// The flag is cleared on both branches so the next delete can
									// start.
									ISDELETING.set(false);
								} else {
									if (!activity.isFinishing()) {
										CustomToast.makeText(activity, "删除失败", 3500).show();
									}
									ISDELETING.set(false);
								}
							}
						});
			}
		}
	}
}
