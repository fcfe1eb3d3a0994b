/*
 * Lets the user find another user by phone number and send a friend request. onCreate loads the
 * existing IM contacts in the background into a set of phone numbers, reads the user's own number
 * and builds a list adapter. A search first rejects numbers already in that set or equal to the
 * user's own number. It then queries the server and replaces the list with the one user found.
 * Tapping Add opens AddFriendConfirmActivity for a result, and an ImAddFriendEvent posted on the
 * bus sets the matching row to status 1.
 */
package com.calnovan.xinleju.common.view.im.contacts;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoLstResponse;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.common.event.ImAddFriendEvent;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.view.im.ImUserInfoActivity;
import com.calnovan.xinleju.common.view.im.utils.Utility;
import com.calnovan.xinleju.common.widget.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加好友
 */
public class AddFriendActivity extends Activity implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<Contact>> {

	private Button search;
	private EditText input;
	private XYREIMEngine engine;
	private Toast toast;
	private ImageView back;

	/**
	 * Phone numbers of existing contacts, filled in by onLoadFinished; searches for any of them
	 * are refused. The set is empty until the loader finishes.
	 */
	private Set<String> friends = new HashSet<String>();
	/**
	 * Own number, used to refuse self-adds. It starts as the stored preference value and is
	 * replaced by the profile phone number when one is set.
	 */
	private String myselfTel = "";

	ImageOptions imageOptions;
	BaseProtocol<UserInfoLstResponse> mRequest;
	CommonListAdapter mAdapter;

	private AQuery aq;

	PullToRefreshListView mListView;

	LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_contacts_add_friend);

		aq = new AQuery(this);

		// Registration lets onEventMainThread receive ImAddFriendEvent; onDestroy unregisters to
		// match.
		EventBus.getDefault().register(this);

		new HeaderUtils(aq, R.string.contacts_add_friend).setLeftImage(R.drawable.back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		search = (Button) findViewById(R.id.contacts_search);
		search.setOnClickListener(this);
		input = (EditText) findViewById(R.id.contacts_search_editView);
		engine = XYREIMEngine.getInstance();

		// forceLoad is needed because a plain AsyncTaskLoader does not start loading by itself
		// after initLoader. The result arrives in onLoadFinished.
		getLoaderManager().initLoader(0, null, this).forceLoad();

		myselfTel = PreferenceManager.getDefaultSharedPreferences(this).getString("account_jabberID", "");
		UserInfo myInfo = GlobalConstants.getUserInfo();
		if (myInfo != null && !TextUtils.isEmpty(myInfo.phone_number)) {
			myselfTel = myInfo.phone_number;
		}

		imageOptions = BitmapUtil.getCircleImageOptions(R.drawable.default_user_pic);

		mListView = (PullToRefreshListView) aq.id(R.id.common_ptrlistview).getView();
		mLoadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();

		mAdapter = new CommonListAdapter<UserInfo>(this, mListView.getRefreshableView(), R.layout.im_add_friend_item, new CommonAdapterCallback<UserInfo>() {

			@Override
			public String getId(UserInfo itemInfo) {
				return itemInfo.uuid;
			}

			@Override
			public void drawItemView(AQuery aq, final UserInfo itemInfo, int position, View convertView, ViewGroup parent) {

				if (itemInfo.image != null) {
					// Builds the SPEC_200 image URL from the user's image key, then loads it with
					// the circular default-avatar options.
					String url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, itemInfo.image);
					BitmapUtil.loadImage(aq.id(R.id.iv_im_user_pic), url, imageOptions);
				}
				aq.id(R.id.tv_im_woman_username).text((!TextUtils.isEmpty(itemInfo.nickname)) ? itemInfo.nickname : itemInfo.username);

				// 性别：1 男，否则女
				aq.id(R.id.tv_im_sex_woman_add_age).background(itemInfo.gender == 1 ? R.drawable.sex_man : R.drawable.sex_woman);

				aq.id(R.id.tv_sex_woman_age).text("" + DateUtil.getBetweenYears(itemInfo.birthday));

				aq.id(R.id.tv_im_woman_make_state).gone();
				aq.id(R.id.tv_im_woman_address).gone();
				aq.id(R.id.tv_item_add_message).gone();
				if (!TextUtils.isEmpty(itemInfo.phone_number)) {
					aq.id(R.id.ll_item_add_below).visible();
					aq.id(R.id.tv_item_add_username_phone).text(itemInfo.phone_number);
				}

				// Status selects one action view: 0 shows the add button, 1 the already-agreed
				// label, 2 none and 3 the agree button. Other values leave the views as they were.
				switch (itemInfo.status) {
				case 0:
					aq.id(R.id.bt_im_add).visible();
					aq.id(R.id.bt_im_aggress).gone();
					aq.id(R.id.tv_im_already_aggress).gone();
					break;
				case 1:
					aq.id(R.id.bt_im_add).gone();
					aq.id(R.id.bt_im_aggress).gone();
					aq.id(R.id.tv_im_already_aggress).visible();
					break;
				case 2:
					aq.id(R.id.bt_im_add).gone();
					aq.id(R.id.bt_im_aggress).gone();
					aq.id(R.id.tv_im_already_aggress).gone();
					break;
				case 3:
					aq.id(R.id.bt_im_add).gone();
					aq.id(R.id.bt_im_aggress).visible();
					aq.id(R.id.tv_im_already_aggress).gone();
					break;
				}

				aq.id(R.id.bt_im_add).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// onActivityResult checks request code 1 to close this screen after the
						// confirm screen returns.
						startActivityForResult(new Intent(AddFriendActivity.this, AddFriendConfirmActivity.class).putExtra("userInfo", itemInfo), 1);
					}
				});
			}
		});
		mListView.setAdapter(mAdapter);
		// Pull-to-refresh is disabled; the list changes only through a search.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				mAdapter.getList();
				// List positions include header views, so the header count is subtracted before
				// indexing the adapter. With one header, tapping position 1 opens item 0.
				int correctPosition = position - mListView.getRefreshableView().getHeaderViewsCount();
				UserInfo userInfo = (UserInfo) mAdapter.getItem(correctPosition);
				startActivity(new Intent(AddFriendActivity.this, ImUserInfoActivity.class).putExtra("userInfo", userInfo));
			}
		});
	}

	@Override
	protected void onDestroy() {

		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.contacts_search:
			String jid = input.getText().toString();
			// Searching requires a network connection and a logged-in IM user id; otherwise a
			// network or authorisation toast is shown.
			if (Utility.isNetworkConnected(this) && engine.getUserId() != null) {
				// 判断是否已经是好友或自己，否则按手机号查询用户

				if (friends.contains(jid)) {
					toast = Toast.makeText(AddFriendActivity.this, "已经是好友了", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				// Compares the raw typed text with the stored number, so it matches only when
				// entered exactly as stored.
				if (myselfTel.equals(jid)) {
					toast = Toast.makeText(AddFriendActivity.this, "不能添加自己", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				AccountRequest.getUserInfoByPhoneNumber(this, jid, new AjaxCallback<UserInfoResponse>() {
					@Override
					public void callback(String url, UserInfoResponse object, AjaxStatus status) {

						// A missing body, a missing user and a user without a uuid all report "not
						// found". A found user replaces the whole list, so results show at most
						// one row.
						if (object == null || object.user_info == null) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "未找到该用户！");
						} else {
							UserInfo userInfo = object.user_info;
							if (!TextUtils.isEmpty(userInfo.uuid)) {
								mAdapter.clearItems();
								ArrayList<UserInfo> arrayList = new ArrayList<UserInfo>();
								arrayList.add(userInfo);
								mAdapter.addItems(new ArrayList<UserInfo>(arrayList));
								mAdapter.notifyDataSetChanged();
							} else {
								CommonUtil.toast(Toast.LENGTH_SHORT, "未找到该用户！");
							}

						}
					}
				});

			} else {
				toast = Toast.makeText(getApplicationContext(), R.string.server_error_network_unauth, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {

		// Loads all IM contacts off the main thread; onLoadFinished turns them into phone numbers.
		return new AsyncTaskLoader<List<Contact>>(this) {
			@Override
			public List<Contact> loadInBackground() {

				return engine.getContactMgr().getAllContacts();
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> contacts) {

		if (null != contacts) {
			friends.clear();
			// Each contact id is resolved through ContactsView.getImUserInfo. Contacts for which
			// it returns null add no number to the set.
			for (Contact c : contacts) {
				String jid = c.getContactId();
				UserInfo userInfo = ContactsView.getImUserInfo(jid);
				if (userInfo != null)
					friends.add(userInfo.phone_number);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Contact>> loader) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A RESULT_OK reply to request 1 closes this screen; any other result keeps it open.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * EventBus calls this on the main thread. The event message is always shown. On success, the
	 * row whose id matches the event's user id gets status 1 and is redrawn with the
	 * already-agreed label.
	 */
	public void onEventMainThread(ImAddFriendEvent event) {

		CommonUtil.toast(Toast.LENGTH_SHORT, event.msg);
		if (event.bOk && event.userId != null) {
			int pos = mAdapter.getItemPosById(event.userId);
			((UserInfo) mAdapter.getItem(pos)).status = 1;
			mAdapter.refreshViewById(event.userId);
		}
	}

}
