/*
 * Shows another user's profile, taken from the intent, and keeps a status code on that profile
 * that decides which of three buttons appear: add friend, send message and remove friend. onCreate
 * marks the profile as the current user (-2) or not yet known (-1), then starts a loader that
 * reads all IM contacts. onLoadFinished turns -1 into 4 (already a friend) or 0 (not a friend). A
 * button click sets an in-progress status (1 or 5), redraws the buttons, then calls the IM engine
 * from an AsyncTask. The engine's callbacks post EventBus events, and the onEventMainThread
 * handlers use them to set the final status and redraw. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.calnovan.xinleju.common.view.im;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.mine.ui.MyInfoActivity;
import com.calnovan.xinleju.common.event.ImAddFriendEvent;
import com.calnovan.xinleju.common.event.ImRemoveFriendEvent;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImUserInfoActivity extends Activity implements LoaderManager.LoaderCallbacks<List<Contact>> {

	private static final String TAG = ImUserInfoActivity.class.getSimpleName();
	AQuery aq;
	private XYREIMEngine engine;
	/**
	 * Contact ids from the last contact load, cleared and rebuilt on each load, used only to tell
	 * whether the shown uuid is already a friend.
	 */
	private Set<String> friends = new HashSet<String>();
	private UserInfo mUserInfo = null;
	private boolean isMyfriend = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_person_data);

		aq = new AQuery(this);
		aq.id(R.id.bt_im_back_persondata).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		EventBus.getDefault().register(this);
		
		engine = XYREIMEngine.getInstance();
		// AsyncTaskLoader does not start on its own when initLoader is called, so forceLoad is
		// needed. The result is delivered on the main thread after onCreate returns, so
		// onLoadFinished sees the mUserInfo read below.
		getLoaderManager().initLoader(0, null, this).forceLoad();
		
		mUserInfo = (UserInfo)getIntent().getSerializableExtra("userInfo");

		if(mUserInfo!=null){
			// The uuid comparison ignores case. Both -2 and -1 fall to the default branch in
			// refreshButton, so no button shows until the contact load resolves -1.
			if((GlobalConstants.getUserUUID()!=null) && (mUserInfo.uuid.equalsIgnoreCase(GlobalConstants.getUserUUID()))){
				mUserInfo.status = -2;
			}else{
				mUserInfo.status = -1;
			}
			String url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, mUserInfo.image);
			BitmapUtil.loadImage(aq.id(R.id.iv_im_user_pic_person), url,
					BitmapUtil.getCircleImageOptions(
							R.drawable.default_user_pic));
			aq.id(R.id.tv_im_username_person).text(
					!TextUtils.isEmpty(mUserInfo.nickname) ? mUserInfo.nickname
							: mUserInfo.username);
			aq.id(R.id.tv_im_sex_woman_add_age_person).background(
					mUserInfo.gender == 1 ? R.drawable.sex_man
							: R.drawable.sex_woman);
			aq.id(R.id.tv_sex_woman_age_person).text(""+DateUtil.getBetweenYears(mUserInfo.birthday));
			// A stored family structure text is preferred. Otherwise the name is looked up from
			// the id. If both are empty, the view keeps whatever the layout gives it.
			if (!TextUtils.isEmpty(mUserInfo.family_structure)) {
				aq.id(R.id.tv_viage).text(mUserInfo.family_structure);
			} else if (!TextUtils.isEmpty(mUserInfo.family_structure_id)) {
				aq.id(R.id.tv_viage)
						.text(MyInfoActivity.getFamilyStructureName(
								mUserInfo.family_structure_id));
			}

		}
		refreshButton();
		
		aq.id(R.id.bt_add_firends_person).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// This only works from 0. Setting 1 before the request makes repeat taps do
				// nothing while the invitation is pending.
				if(mUserInfo!=null && mUserInfo.status==0){
					mUserInfo.status = 1;
					refreshButton();
					addFriend(mUserInfo.uuid);
				}
			}
		});
		
		aq.id(R.id.bt_add_sendmsg).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat opens only for a confirmed friend (4), and the nickname is passed even when
				// it is empty.
				if(mUserInfo!=null && mUserInfo.status==4){					
					ChatActivity.startOne2OneChat(ImUserInfoActivity.this, mUserInfo.uuid, mUserInfo.nickname);
				}
			}
		});
		
		aq.id(R.id.bt_delete_friend).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mUserInfo!=null && mUserInfo.status==4){					
					// Status 5 blocks repeat deletion taps until the remove event arrives.
					mUserInfo.status = 5;
					refreshButton();
					delFriend(mUserInfo.uuid);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Redraws the buttons from the status code: 4 shows message and remove, 0 shows add, 1 shows
	 * the add button as waiting, 5 shows remove as deleting, and any other value hides all three.
	 * When the logged-in user's phone number matches the profile's, it shows the toast and returns
	 * without changing any button.
	 */
	void refreshButton(){
		if(mUserInfo==null){
			return;
		}
		if (GlobalConstants.getUserInfo() != null
				&& GlobalConstants.getUserInfo().phone_number
						.equals(mUserInfo.phone_number)) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "不能添加自己为好友");
			return;
		}
		Log.i("dev", "refreshButton status="+mUserInfo.status);
		switch (mUserInfo.status) {
		case 4:
			aq.id(R.id.bt_add_firends_person).gone(); 
			aq.id(R.id.bt_add_sendmsg).visible().text("发消息");
			aq.id(R.id.bt_delete_friend).visible().text("解除好友");
			break;
		case 0:
			aq.id(R.id.bt_add_firends_person).visible().text("加好友");
			aq.id(R.id.bt_add_sendmsg).gone();
			aq.id(R.id.bt_delete_friend).gone();
		    break;
		case 1:
			aq.id(R.id.bt_add_firends_person).visible().text("等待确认");
			aq.id(R.id.bt_add_sendmsg).gone();
			aq.id(R.id.bt_delete_friend).gone();
		    break;
		case 5:
			aq.id(R.id.bt_add_firends_person).gone();
			aq.id(R.id.bt_add_sendmsg).gone();
			aq.id(R.id.bt_delete_friend).visible().text("删除中...");
			break;
			
		default:
			aq.id(R.id.bt_add_firends_person).gone();
			aq.id(R.id.bt_add_sendmsg).gone();
			aq.id(R.id.bt_delete_friend).gone();
			break;
		}
	}

	@Override
	public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
		// Reads every contact on the loader's background thread. Only the ids are used, in
		// onLoadFinished.
		return new AsyncTaskLoader<List<Contact>>(this) {
			@Override
			public List<Contact> loadInBackground() {
				return engine.getContactMgr().getAllContacts();
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<List<Contact>> loader,
			List<Contact> contacts) {
		// A null result leaves the status as it was, so the buttons stay hidden for -1.
		if (contacts == null) {
			return;
		}
		friends.clear();
		for (Contact c : contacts) {
			String jid = c.getContactId();
			friends.add(jid);
		}
		// Only -1 is resolved here. A status already moved by a click or an event is not
		// overwritten by a later reload. Example: if the uuid is in friends, the status becomes 4
		// and the message and remove buttons appear.
		if(mUserInfo!=null && mUserInfo.status == -1){
			if(friends.contains(mUserInfo.uuid)){
				mUserInfo.status = 4;
			}else{
				mUserInfo.status = 0;
			}
			refreshButton();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Contact>> loader) {
		
	}
	
	private void addFriend(String id) {
		System.err.println("id :" + id);
		try {
			// The task only issues the request. The outcome arrives through the callback, which
			// posts an event rather than touching views, so the UI update happens in
			// onEventMainThread.
			new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(final String... params) {
					engine.getContactMgr().inviteContact(params[0],"我想加你好友！", new XYREASyncTaskCallBack() {
						
						@Override
						public void onSuccess(String arg0) throws RemoteException {
							EventBus.getDefault().post(new ImAddFriendEvent(true, "发送邀请成功！",params[0]));
						}
						
						@Override
						public void onProgress(int arg0) throws RemoteException {
							
						}
						
						@Override
						public void onFailed(int arg0, String arg1) throws RemoteException {
							String tips = "发送邀请失败！";
							// Error code 413 gets its own message. All other failure codes use the
							// general one.
							if(arg0 == 413){
								tips = "用户不存在！";
							}
							// Failure events carry no user id; the handler puts a pending
							// invitation (1) back to 0 so the user can try again.
							EventBus.getDefault().post(new ImAddFriendEvent(false, tips));
						}
					});
					return null;
				}
			}.execute(new String[] { id });
		} catch (Exception e) {
			DebugLog.e(TAG, "", e);
			Toast toast = Toast.makeText(this,
					R.string.server_error, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	private void delFriend(String id) {
		System.err.println("id :" + id);
		try {
			new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(final String... params) {
					engine.getContactMgr().removeContact(params[0], new XYREASyncTaskCallBack() {
						
						@Override
						public void onSuccess(String arg0) throws RemoteException {
							EventBus.getDefault().post(new ImRemoveFriendEvent(true, params[0],"删除好友成功！"));
						}
						
						@Override
						public void onProgress(int arg0) throws RemoteException {
							
						}
						
						@Override
						public void onFailed(int arg0, String arg1) throws RemoteException {
							String tips = "删除好友失败！";
							if(arg0 == 413){
								tips = "用户不存在！";
							}
							// Unlike the add failure, the remove failure event keeps the user id,
							// although the handler does not read it on failure.
							EventBus.getDefault().post(new ImRemoveFriendEvent(false, params[0],tips));
						}
					});
					return null;
				}
			}.execute(new String[] { id });
		} catch (Exception e) {
			DebugLog.e(TAG, "", e);
			Toast toast = Toast.makeText(this,
					R.string.server_error, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Runs on the main thread. Success with a user id sets 1, because the invitation still waits
	 * for the other side. A failure reverts to 0 only if the status is still 1.
	 */
	public void onEventMainThread(ImAddFriendEvent event) {
		CommonUtil.toast(Toast.LENGTH_SHORT, event.msg);
		if(event.bOk && event.userId!=null && mUserInfo!=null){
			mUserInfo.status = 1;
			refreshButton();
		}else if(!event.bOk && mUserInfo!=null && mUserInfo.status == 1){
			mUserInfo.status = 0;
			refreshButton();
		}
	}
	
	public void onEventMainThread(ImRemoveFriendEvent event) {
		CommonUtil.toast(Toast.LENGTH_SHORT, event.msg);
		// Success sets 0, so the add button shows again. A failure puts 5 back to 4 only while the
		// deletion is still in progress, which restores the message and remove buttons.
		if(event.bOk && event.userId!=null){
			if(mUserInfo!=null){
				mUserInfo.status = 0;
				refreshButton();
			}
		}else if(!event.bOk && mUserInfo!=null && mUserInfo.status == 5){
			mUserInfo.status = 4;
			refreshButton();
			
		}
	}

}
