/*
 * Shows the contact list with a letter side bar, loads contacts off the UI thread through a
 * loader, and opens chats, the group list or buddy requests from taps. DataLoder builds Person
 * rows from the IM engine and records two static values: the unread request count, and the
 * comma-joined IDs of contacts with no known name. onLoadFinished fetches user info for those IDs,
 * caches it by uuid and renames the matching rows. Then prepareData adds two fixed rows, sorts by
 * sort letters and hands the list to ContactsAdapter. Sort letters drive both order and
 * navigation: '!1' and '!2' put my groups and new friends at positions 0 and 1, 'A' to 'Z' follow,
 * and '~' ends the list.
 */
package com.calnovan.xinleju.common.view.im.contacts;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.BuddyRequest;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoLstResponse;
import com.calnovan.xinleju.common.view.im.IMContactsActivity;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.im.entity.Person;
import com.calnovan.xinleju.common.view.im.group.GroupListActivity;
import com.calnovan.xinleju.common.view.im.utils.Utility;
import com.calnovan.xinleju.common.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class ContactsView extends LinearLayout implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<List<Person>> {

	/**
	 * Action of the local broadcast sent when the buddy request screen is opened while unread
	 * requests exist.
	 */
	public static final String CONTACTS_UPDATE = "contacts_update";

	private SideBar sideBar;
	private TextView tipText;
	private Button invite;
	private ListView listView;
	private Button logout;

	private ContactsAdapter adapter;
	private PinyinComparator pinyinComparator;
	private List<Person> SourceDateList;
	private HashMap<String, Person> uuidMap;

	private IMContactsActivity homeActivity;
	private Context mContext;

	/**
	 * Static so the background loader can write these values and the view can read them.
	 * buddyRequestCnt is the number of unread invitations from the last load.
	 */
	private static int buddyRequestCnt = 0;
	/**
	 * Comma-separated IDs from the last load whose names were unknown, for example "a,b". It is an
	 * empty string when every contact had a name.
	 */
	private static String syncUuids = null;

	public ContactsView(Context context) {
		super(context);
		mContext = context;
		homeActivity = (IMContactsActivity) context;
		inflate(context, R.layout.im_home_contact, this);
		listView = (ListView) findViewById(R.id.contacts_listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		tipText = (TextView) findViewById(R.id.contacts_char_tips);
		sideBar = (SideBar) findViewById(R.id.sidebar);
		sideBar.setTextView(tipText);
		pinyinComparator = new PinyinComparator();

		SourceDateList = new ArrayList<Person>();
		uuidMap = new HashMap<String, Person>();
		// The adapter copies the list while it is still empty; rows arrive later through
		// prepareData.
		adapter = new ContactsAdapter(homeActivity, SourceDateList);
		
		listView.setAdapter(adapter);
		
		arrows_up = homeActivity.getString(R.string.contacts_arrows_up);
		star = homeActivity.getString(R.string.contacts_star);
		
		// Maps side bar labels to the sort chars used in the list: the up arrow to '!', the star
		// to '"' and '#' to '~'. It then jumps to the first row with that char, if one exists.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if(s.equals(arrows_up)){
					s = "!";
				}else if(s.equals(star)){
					s = "\"";
				}else if(s.equals("#")){
					s = "~";
				}
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		
		// Loader 1 is created and forced at once, so the first load starts immediately.
		// dataChanged reuses the same ID.
		homeActivity.getLoaderManager().initLoader(1, null, this).forceLoad();
	}
	
	private String arrows_up;
	private String star;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 and 1 are the fixed my-group and new-friend rows, placed there by sort
		// letters '!1' and '!2'.
		if (position != 0 && position != 1) {
			Person p = adapter.getItem(position);
			Intent intent = new Intent(homeActivity, ChatActivity.class);
			intent.putExtra("chat_person", p);
			homeActivity.startActivity(intent);
		} else if (position == 0) {
			Intent intent = new Intent(homeActivity, GroupListActivity.class);
			homeActivity.startActivity(intent);
		} else {
			Intent intent = new Intent(homeActivity, BuddyRequestActivity.class);
			homeActivity.startActivity(intent);
			// Opening the requests screen clears the shown count: the static is reset to 0 and
			// CONTACTS_UPDATE is broadcast, but only when there were unread requests.
			if (buddyRequestCnt > 0) {
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(homeActivity);
				Intent contactLocalIntent = new Intent(CONTACTS_UPDATE);
				lbm.sendBroadcast(contactLocalIntent);
				buddyRequestCnt = 0;
			}
		}
	}
	
	public void updateAvatar(){
		// Redraw only; getView looks avatars up again from the user info cache.
		adapter.notifyDataSetChanged();
	}

	public void prepareData(List<Person> list) {
		List<Person> persons = new ArrayList<Person>();
		Person newFriend = new Person();
		String name = homeActivity.getString(R.string.contacts_new_friend);
		// With 3 unread requests, for example, the row reads as the label followed by " (3)".
		if(buddyRequestCnt > 0){
			name += " (" + buddyRequestCnt + ")";  
		}
		newFriend.setName(name);
		newFriend.setSortLetters("!2");
		// The two fixed rows are placed by sort letter, not by index: '!1' sorts before '!2', and
		// both sort before 'A'.
		persons.add(0, newFriend);
		Person myGroup = new Person();
		myGroup.setName(homeActivity.getString(R.string.contacts_my_group));
		myGroup.setSortLetters("!1");
		persons.add(0,myGroup);
		// A null list from the loader leaves only the two fixed rows.
		if (list != null) {
			persons.addAll(list);
		}
		// 根据a-z进行排序源数据
		Collections.sort(persons, pinyinComparator);

		// Clears the old list before swapping in the new one. The adapter holds its own copy, so
		// its rows stay unchanged until updateListView replaces them.
		SourceDateList.clear();
		SourceDateList = persons;
		adapter.updateListView(SourceDateList);
	}

	@Override
	public Loader<List<Person>> onCreateLoader(int arg0, Bundle arg1) {
		return new DataLoder(homeActivity);
	}

	@Override
	public void onLoadFinished(Loader<List<Person>> loader, final List<Person> data) {
		Log.e("zbl", "contacts load finished : " +  (data==null ? null : data.size()));
		// The user list is fetched only when the last load left unnamed IDs. Names are matched to
		// row IDs ignoring case, with nickname preferred over username. Each result is cached by
		// uuid for avatars and later loads, and prepareData runs on every path.
		if(!TextUtils.isEmpty(syncUuids) && data != null){
			AccountRequest.getUserList(mContext, syncUuids, new AjaxCallback<UserInfoLstResponse>(){
				@Override
				public void callback(String url, UserInfoLstResponse object, AjaxStatus status) {
					if(object != null && object.user_list != null) {
						List<UserInfo> user_list = object.user_list;
						for(UserInfo userInfo : user_list) {
							for(Person p : data) {
								if(p.getUserID().equalsIgnoreCase(userInfo.uuid)) {
									p.setName(userInfo.nickname != null ? userInfo.nickname : userInfo.username);
								}
							}
							setImUserInfo(userInfo);
							Log.e("zbl", "setImUserInfo " + userInfo.uuid + " phone=" + userInfo.phone_number + " nick=" + userInfo.nickname);
						}
						prepareData(data);
					} else {
						// If the fetch fails, a toast is shown and the list is refreshed with the loaded names.
						CommonUtil.toast(Toast.LENGTH_SHORT, "查找好友失败！");
						prepareData(data);
					}
				}
			});
		}else{
			prepareData(data);
		}
		
	}

	@Override
	public void onLoaderReset(Loader<List<Person>> loader) {
	}
	
	public void dataChanged(){
		Log.e("zbl", "ContactsView.dataChanged()");
		// Forcing the one loader again reloads all contacts and buddy requests; a load still running
		// is cancelled and its result dropped, so the latest load is the one shown.
		homeActivity.getLoaderManager().getLoader(1).forceLoad();
	}
	
	public void listViewRefresh(){
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only real contacts past the two fixed rows offer deletion. Returning false for those two
		// leaves the long press unconsumed.
		if (position > 1) {
			final Person p = adapter.getItem(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity);
			builder.setMessage("确定要删除 " + p.getName() + " 吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final ProgressDialog dialog1 = new ProgressDialog(homeActivity);
					dialog1.setMessage("正在操作，请稍候....");
					dialog1.show();
					// On success the list reloads through dataChanged. The progress dialog is
					// dismissed on both outcomes.
					XYREIMEngine.getInstance().getContactMgr()
					.removeContact(p.getUserID(), new XYREASyncTaskCallBack() {
						@Override
						public void onSuccess(String s) throws RemoteException {
							dialog1.dismiss();
							dataChanged();
							Toast.makeText(homeActivity, "删除成功--", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onProgress(int i) throws RemoteException {
						}
						@Override
						public void onFailed(int errorcode, String excetpionstr) throws RemoteException {
							dialog1.dismiss();
							Toast.makeText(homeActivity, "删除失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
		return position > 1;
	}

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private class PinyinComparator implements Comparator<Person> {
		@Override
		public int compare(Person o1, Person o2) {
			// Plain string order on sort letters. Collections.sort is stable, so rows that share a
			// letter keep the loader's order.
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
	
	static class DataLoder extends AsyncTaskLoader<List<Person>> {

		public DataLoder(Context context) {
			super(context);
		}

		@Override
		public List<Person> loadInBackground() {
			XYREIMEngine engine = XYREIMEngine.getInstance();
			// Counts unread invitations and stores the count for prepareData and onItemClick.
			List<BuddyRequest> reqs = engine.getContactMgr().getAllContactInvitations();
			int cnt = 0;
			for(BuddyRequest br : reqs){
				if(!br.isRead()){
					cnt++;
				}
			}
			buddyRequestCnt = cnt;
			List<Contact> contacts = engine.getContactMgr().getAllContacts();
			Log.e("zbl", "Contact load : " +  (contacts==null ? null : contacts.size()));
			String myJid = engine.getUserId();
			if(contacts != null) {
				List<Person> list = new ArrayList<Person>();
				StringBuilder sb = new StringBuilder("");
				Person p = null;
				String pinyin = null;
				String sortString = null;
				UserInfo userInfo = null;
				for(Contact c : contacts) {
					// Skips own account so it is not listed as a contact.
					if(c.getContactId().equals(myJid)){
						continue;
					}
					Log.e("zbl", "Id=" + c.getContactId() + " Name=" + c.getContactName());
					p = new Person();
					p.setUserID(c.getContactId());
					// Name order is: the contact name; then the cached nickname, which is also
					// written back as the contact's remark; otherwise the raw ID, which is queued
					// in sb for a user info fetch.
					if(TextUtils.isEmpty(c.getContactName())) {
						userInfo = getImUserInfo(c.getContactId());
						if(userInfo!=null && !TextUtils.isEmpty(userInfo.nickname)){
							p.setName(userInfo.nickname);
							Log.d("zbl", "remarkContact id=" + c.getContactId() + " name=" +  userInfo.nickname);
							engine.getContactMgr().remarkContact(c.getContactId(), userInfo.nickname, new XYREASyncTaskCallBack() {
								@Override
								public void onSuccess(String ret) throws RemoteException {
									Log.d("zbl", "remarkContact success");
								}
								@Override
								public void onProgress(int progress) throws RemoteException {
									Log.d("zbl", "remarkContact progress");
								}
								@Override
								public void onFailed(int errorcode, String excetpionstr) throws RemoteException {
									Log.d("zbl", "remarkContact fail");
								}
							});
						}else{
							if(sb.length() > 0) {
								sb.append(",");
							}
							sb.append(c.getContactId());
							p.setName(c.getContactId());
						}
					} else {
						p.setName(c.getContactName());
					}
	
					pinyin = Utility.hanziToPinyin(p.getName());
					// The sort letter is the uppercased first char of the converted name when it
					// falls in A to Z; for example, 'm' gives 'M'. Anything else goes to '~',
					// which the adapter shows under '#'.
					sortString = pinyin.substring(0, 1).toUpperCase();
	
					if(sortString.matches("[A-Z]")){
						p.setSortLetters(sortString.toUpperCase());
					}else{
						p.setSortLetters("~");
					}
	
					list.add(p);
				}
				// Replaces the previous value, so a load where every name was known sets it empty
				// and onLoadFinished skips the fetch.
				syncUuids = sb.toString();
				return list;
			} else {
				// With no contact list, null is returned; onLoadFinished passes it to prepareData,
				// which then shows only the fixed rows.
				return null;
			}
		}
	}

	public static UserInfo getImUserInfo(String uuid) {
		// Cached info is JSON stored in the "im_contacts" preferences, keyed by uuid. A missing or
		// empty entry gives null.
		String v = SharedPreferencesUtil.getString("im_contacts", uuid, "");
		return (TextUtils.isEmpty(v)) ? null : new Gson().fromJson(v, UserInfo.class);
	}

	public static void setImUserInfo(UserInfo userInfo) {
		// Overwrites any earlier entry for the same uuid.
		SharedPreferencesUtil.setString("im_contacts", userInfo.uuid,
				new Gson().toJson(userInfo));
	}

}
