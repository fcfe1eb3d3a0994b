/*
 * This screen lets the user pick contacts to start a chat or group chat, add people to an existing
 * group, or remove members from one. onCreate reads the group and action from the launching Intent
 * and chooses one of three modes. It then starts an AsyncTaskLoader that builds a Person list from
 * the IM engine's contacts or group members, and onLoadFinished fills in missing names before
 * showing the list sorted by initial letter. The search box filters that list and the side letter
 * bar scrolls it. On OK, the work runs on a new HandlerThread whose handler either chains group
 * creation and invitation or removes members, and it reports results to a main-looper handler that
 * shows a toast and, on success, closes the screen.
 */
package com.calnovan.xinleju.common.view.im.contacts;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.imsdk.entity.Group;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoLstResponse;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.im.entity.Person;
import com.calnovan.xinleju.common.view.im.utils.Utility;
import com.calnovan.xinleju.common.widget.SideBar;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * SourceDateList holds the full loaded list, which the adapter, the search filter and the
 * one-to-one chat lookup all read. inviteMode decides which loader branch, progress text, toast
 * text and OK branch are used.
 */
public class InviteActivity extends Activity implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<Person>> {

	/**
	 * Public mode values passed to the adapter's display mode. onCreate picks one from the
	 * "invite_action" and "group_info" extras.
	 */
	public static final int CREATE_MODE = 1;
	public static final int ADD_MEMBER_MODE = 2;
	public static final int REMOVE_MEMBER_MODE = 3;

	/**
	 * Message codes for two handlers. CREATE_FAILURE, CREATE_SUCCESS and ENV_ERROR go to mHandler
	 * on the main thread, and CREATE_MUC, INTITE_MEMBER and REMOVE_MEMBER go to bgHandler. Each
	 * handler switches only on its own codes.
	 */
	private static final int CREATE_FAILURE = 3;
	private static final int INTITE_MEMBER = 4;
	private static final int REMOVE_MEMBER = 5;
	private static final int CREATE_MUC = 1;
	private static final int CREATE_SUCCESS = 2;
	private static final int ENV_ERROR = 6;

	private static final int CONTACTS_LOADER = 2;

	private Button okButton;
	private ListView listView;
	private ContactsAdapter adapter;
	/**
	 * Filled from the "memberSet" extra and handed to the adapter. It stays null when there is no
	 * group or no such extra.
	 */
	private Set<String> currentGroupMembers;
	private TextView tipText;
	/**
	 * Side bar labels read from string resources, which the letter listener maps to the characters
	 * used for section lookup.
	 */
	private String arrows_up;
	private String star;
	private PinyinComparator pinyinComparator;
	private ProgressDialog dialog;
	private SideBar sideBar;

	private XYREIMEngine engine;

	private Handler mHandler;
	private TextView title;
	private SearchView searchView;

	/**
	 * Replaced as a whole by onLoadFinished, not appended to. filterData always builds its results
	 * from this full list, so clearing the search brings every loaded person back.
	 */
	private List<Person> SourceDateList = new ArrayList<Person>();

	private Group group;
	private Toast toast;

	private ImageView back;

	/**
	 * Stays -1 only until onCreate sets it. The loader, both handlers and the OK branch all read
	 * it.
	 */
	private int inviteMode = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_invite);

		okButton = (Button) findViewById(R.id.contacts_invite_ok);
		okButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.contacts_listview);
		tipText = (TextView) findViewById(R.id.contacts_char_tips);
		sideBar = (SideBar) findViewById(R.id.sidebar);
		sideBar.setTextView(tipText);

		// 搜索框
		findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
		searchView = (SearchView) findViewById(R.id.contacts_search_editView);

		// 标题栏
		back = (ImageView) findViewById(R.id.contacts_invite_back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.contacts_invite_title_tx);
		findViewById(R.id.contacts_invite_title).setVisibility(View.VISIBLE);
		findViewById(R.id.contacts_title).setVisibility(View.GONE);

		pinyinComparator = new PinyinComparator();

		engine = XYREIMEngine.getInstance();
		adapter = new ContactsAdapter(InviteActivity.this, SourceDateList);

		group = (Group) getIntent().getSerializableExtra("group_info");
		String action = getIntent().getStringExtra("invite_action");
		// A missing action means create, "invite_add" means add, and any other value means remove.
		if (action == null) {
			// CREATE MODE
			inviteMode = CREATE_MODE;
		} else if (action.equals("invite_add")) { // add member mode
			inviteMode = ADD_MEMBER_MODE;
		} else {
			inviteMode = REMOVE_MEMBER_MODE;
			title.setText("删除群成员");
			// A non-owner in remove mode only sees a toast and the screen stays open. The loader
			// later returns null for them, so the list stays empty.
			if (group != null && !group.getOwnerId().equals(engine.getUserId())) {
				toast = Toast.makeText(InviteActivity.this, "您不是管理员，不能删除群成员", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		if (group != null) {
			// The ids are copied into a HashSet, which merges any duplicates before the adapter
			// receives them.
			List<String> members = getIntent().getStringArrayListExtra("memberSet");
			if (members != null) {
				currentGroupMembers = new HashSet<String>();
				for (String mem : members) {
					currentGroupMembers.add(mem);
				}
				System.err.println(" group members = " + currentGroupMembers.toString());
				adapter.setGroupMembers(currentGroupMembers);
			}
		} else {
			inviteMode = CREATE_MODE;
		}

		LoaderManager loaderManager = getLoaderManager();
		// forceLoad starts loadInBackground right away, since the anonymous loader does not
		// override onStartLoading to begin loading by itself.
		loaderManager.initLoader(CONTACTS_LOADER, null, this).forceLoad();

		System.err.println(" invite mode = " + inviteMode);
		adapter.setDisplayMode(inviteMode);
		listView.setAdapter(adapter);
		arrows_up = getString(R.string.contacts_arrows_up);
		star = getString(R.string.contacts_star);

		dialog = new ProgressDialog(this);
		// The progress text matches the mode: creating, inviting or removing.
		dialog.setMessage(getString(inviteMode == CREATE_MODE ? R.string.chat_chatroom_creating : (inviteMode == ADD_MEMBER_MODE ? R.string.chat_chatroom_inviting
				: R.string.chat_chatroom_removing)));
		// The user cannot cancel the dialog. It closes only through a handler result, the
		// empty-selection return, the catch block or onStop.
		dialog.setCancelable(false);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The up-arrow, star and "#" labels become "!", "\"" and "~" for the adapter's
				// section lookup. "~" is the sort letter that setSortLetters gives names not
				// starting with A–Z.
				if (s.equals(arrows_up)) {
					s = "!";
				} else if (s.equals(star)) {
					s = "\"";
				} else if (s.equals("#")) {
					s = "~";
				}
				// -1 means no section starts with that character, and the list position is left as
				// it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		// 设置搜索框监听事件
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed and lowercased before filtering. An empty string makes
				// filterData show the full list again.
				String filterStr = s.toString().trim();
				if (!TextUtils.isEmpty(filterStr)) {
					filterStr = filterStr.toLowerCase(Locale.getDefault());
				}
				filterData(filterStr);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// DO NOTHING
			}

			@Override
			public void afterTextChanged(Editable s) {
				// DO NOTHING
			}
		});

		// Results from the background thread arrive here so the dialog, toasts and finish() all
		// run on the main thread.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// On failure the screen stays open with the selection kept, so OK can be pressed
				// again.
				case CREATE_FAILURE:
					dialog.dismiss();
					toast = Toast.makeText(InviteActivity.this, inviteMode == CREATE_MODE ? R.string.server_create_group_failure
							: (inviteMode == ADD_MEMBER_MODE ? R.string.server_invite_member_failure : R.string.server_remove_member_failure), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				case CREATE_SUCCESS:
					dialog.dismiss();
					toast = Toast.makeText(InviteActivity.this, inviteMode == CREATE_MODE ? R.string.server_create_group_success
							: (inviteMode == ADD_MEMBER_MODE ? R.string.server_add_member_success : R.string.server_remove_member_success), Toast.LENGTH_SHORT);
					toast.show();
					finish();
					break;
				case ENV_ERROR:
					dialog.dismiss();
					toast = Toast.makeText(InviteActivity.this, R.string.server_error_network_unauth, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
			}
		};
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is closed when the screen is hidden. This covers the one-to-one chat branch,
		// which never dismisses it before starting ChatActivity.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press clears a non-empty search, and only a back press with an empty
		// search leaves the screen.
		if (TextUtils.isEmpty(searchView.getText())) {
			super.onBackPressed();
		} else {
			searchView.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_invite_back:
			// The title-bar back button calls the superclass directly, so it leaves even while a
			// search is typed.
			super.onBackPressed();
			break;
		case R.id.contacts_invite_ok:

			dialog.show();
			try {
				// A new thread is started on each OK click. It is quit once its step has finished,
				// failed or was not needed.
				HandlerThread thread = new HandlerThread("backgroud");
				thread.start();
				bgHandler = new Handler(thread.getLooper()) {
					@Override
					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
						case CREATE_MUC:
							// In CREATE_MUC, obj is the group name built in the create branch
							// below.
							String groupName = msg.obj.toString();
							// create multi chat. register a new room on server
							if (Utility.isNetworkConnected(getApplicationContext()) && engine.getUserId() != null) {
								String myName = PreferenceManager.getDefaultSharedPreferences(InviteActivity.this).getString("current_user_name", "");
								System.err.println(" -------------  groupName = " + groupName + ",  myName = " + myName);
								engine.getGroupChatMgr().createGroup(groupName, "", true, true, new XYREASyncTaskCallBack() {
									@Override
									public void onSuccess(String ret) throws RemoteException {
										Message.obtain(bgHandler, INTITE_MEMBER, ret).sendToTarget();
									}

									@Override
									public void onProgress(int progress) throws RemoteException {
									}

									@Override
									public void onFailed(int errorcode, String reason) throws RemoteException {
										mHandler.sendEmptyMessage(CREATE_FAILURE);
										thread.quit();
									}
								});
							} else {
								mHandler.sendEmptyMessage(ENV_ERROR);
								thread.quit();
							}
							break;
						case INTITE_MEMBER:
							// In create mode this is the id that createGroup returned. In add mode
							// it is the existing group's id.
							String roomjid = msg.obj.toString();
							System.err.println(" -----------------invite member--------------------");
							// invite member
							if (Utility.isNetworkConnected(getApplicationContext()) && !TextUtils.isEmpty(engine.getUserId())) {

								try {
									// The selected id set is copied into an array sized to match,
									// which is what inviteUserToGroup takes.
									String[] inviteArray = new String[adapter.getSelectedList().size()];

									engine.getGroupChatMgr().inviteUserToGroup(roomjid, adapter.getSelectedList().toArray(inviteArray), "邀请您加入群", null);
									System.err.println("   invite done -------------------------------");
									// Success is posted before ChatActivity is started. Only
									// create mode opens the new group chat, while add mode just
									// shows the toast and finishes.
									mHandler.sendEmptyMessage(CREATE_SUCCESS);
									if (inviteMode == CREATE_MODE) {
										ChatActivity.startGroupChat(InviteActivity.this, roomjid);
									}
								} catch (Exception e) {
									DebugLog.e(TAG, "", e);
									System.err.println("   invite err -------------------------------");
									mHandler.sendEmptyMessage(CREATE_FAILURE);
								}
							} else {
								System.err.println("   invite env err  -------------------------------");
								mHandler.sendEmptyMessage(ENV_ERROR);
							}
							// The thread quits after the invite step whatever its outcome, which
							// ends the create-then-invite chain.
							thread.quit();
							break;
						case REMOVE_MEMBER:
							String jid = msg.obj.toString();
							if (Utility.isNetworkConnected(getApplicationContext()) && engine.getUserId() != null) {
								try {
									// Each selected id gets its own removeMemberFromGroup call. An
									// exception stops the loop and reports failure, and ids
									// removed before it stay removed.
									Set<String> ids = adapter.getSelectedList();
									for (String id : ids) {
										engine.getGroupChatMgr().removeMemberFromGroup(jid, id, "", null);
									}
									mHandler.sendEmptyMessage(CREATE_SUCCESS);
								} catch (Exception e) {
									DebugLog.e(TAG, "", e);
									mHandler.sendEmptyMessage(CREATE_FAILURE);
								}
							} else {
								mHandler.sendEmptyMessage(ENV_ERROR);
							}
							thread.quit();
							break;
						}
					};
				};

				if (inviteMode == CREATE_MODE) {
					System.err.println("----------------创建群------------------");
					// create multi chat.
					// register a new room on server
					if (adapter.getSelectedList().size() <= 0) {
						dialog.dismiss();
						CommonUtil.toast(Toast.LENGTH_SHORT, "未选取好友！");
						thread.quit();
						return;
					}
					// A single selection opens a one-to-one chat instead of creating a group. The
					// loaded contacts are searched for that id, ignoring case.
					if (adapter.getSelectedList().size() == 1) {
						System.err.println("----------------直接聊天------------------");
						// A one-to-one chat needs no background step, so the thread is quit at
						// once.
						thread.quit();
						Person tempPerson = null;
						String userID = adapter.getSelectedList().iterator().next();
						for (int i = 0; i < SourceDateList.size(); i++) {
							if (SourceDateList.get(i).getUserID().equalsIgnoreCase(userID)) {
								tempPerson = SourceDateList.get(i);
								break;
							}
						}

						// The chat opens only if the id matches a loaded person.
						if (tempPerson != null) {
							Intent intent = new Intent(this, ChatActivity.class);
							intent.putExtra("chat_person", tempPerson);
							startActivity(intent);
						}

					} else {
						// The group name is built from the first two selected contacts. For example,
						// "Li" and "Wang" out of five selected give "Li,Wang...群".
						String groupName = "";
						final int NUM = 2;
						int n = 0;
						for (int i = 0; i < SourceDateList.size() && n < NUM; ++i) {
							if (!adapter.getSelectedList().contains(SourceDateList.get(i).getUserID()))
								continue;
							// n++ > 0 puts a comma before the second name only. Names come in
							// SourceDateList's sorted order, not in selection order.
							if (n++ > 0)
								groupName += ",";
							groupName += SourceDateList.get(i).getName();
						}
						// "..." is added only when more than two are selected, so exactly two
						// gives "A,B群".
						if (adapter.getSelectedList().size() > NUM)
							groupName += "...";
						groupName += "群";
						Message.obtain(bgHandler, CREATE_MUC, groupName).sendToTarget();
					}
				} else if (inviteMode == ADD_MEMBER_MODE) {
					System.err.println("----------------添加群成员------------------");
					// add member into a group
					Message.obtain(bgHandler, INTITE_MEMBER, group.getGroupId()).sendToTarget();
				} else {
					// remove member from a group
					System.err.println("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u5220\u9664\u7fa4\u6210\u5458\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
					Message.obtain(bgHandler, REMOVE_MEMBER, group.getGroupId()).sendToTarget();
				}
			} catch (Exception e) {
				DebugLog.e(TAG, "", e);
				toast = Toast.makeText(InviteActivity.this, R.string.server_error, Toast.LENGTH_SHORT);
				toast.show();
				dialog.dismiss();
			}
			// The "changed" result is set on every OK click, before the background outcome is
			// known.
			Intent intent = new Intent();
			intent.putExtra("changed", true);
			setResult(Activity.RESULT_OK, intent);
			break;
		}
	}

	private void prepareData() {
		// The list is sorted by sort letter before being handed to the adapter, so the sections
		// are contiguous for the side bar lookup.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter.updateListView(SourceDateList);
	}

	private Handler bgHandler;
	private static final String TAG = InviteActivity.class.getSimpleName();

	/**
	 * 随着用户输入的搜索框中的字符实时更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// A person matches if the filter appears anywhere in the name, or if the name's pinyin
		// starts with it. The result is a new list, and SourceDateList is never changed.
		List<Person> filterDateList = new ArrayList<Person>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = new ArrayList<Person>(SourceDateList);
		} else {
			filterDateList.clear();
			for (Person sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1 || Utility.hanziToPinyin(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		System.err.println(" ---filter Data ----- : " + filterStr + "   list.size = " + SourceDateList.size() + "   --" + filterDateList.size());

		// sort the result and show it in the list
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	@Override
	public Loader<List<Person>> onCreateLoader(int id, Bundle args) {
		// This activity starts only CONTACTS_LOADER, so any other id gets null.
		if (id != CONTACTS_LOADER)
			return null;

		return new AsyncTaskLoader<List<Person>>(this) {

			@Override
			public List<Person> loadInBackground() {

				List<Person> datas = null;
				List<Contact> group_members = null; // 群成员
				Set<String> imIDs = new HashSet<String>();
				// In add and remove modes the current member ids are collected first. Without a
				// group there is nothing to load, and the result is null.
				if (inviteMode != CREATE_MODE) {
					if (group == null)
						return datas;
					group_members = engine.getGroupChatMgr().getAllGroupMembers(group.getGroupId());
					Log.e("imlog", "group members load : " + (group_members == null ? null : Integer.valueOf(group_members.size())));
					if (group_members != null) {
						for (Contact m : group_members) {
							imIDs.add(m.getContactId());
						}
					}
				}
				// In create mode imIDs is empty, so every contact is listed. In add mode, contacts
				// already in the group are left out. A name and sort letter are set only when the
				// contact has a name, and unnamed persons are handled in onLoadFinished.
				if (inviteMode == ADD_MEMBER_MODE || inviteMode == CREATE_MODE) {
					List<Contact> imContacts = engine.getContactMgr().getAllContacts();
					Log.e("imlog", "Contact load : " + (imContacts == null ? null : Integer.valueOf(imContacts.size())));
					if (imContacts != null) {
						datas = new ArrayList<Person>();
						for (Contact contact : imContacts) {
							if (!imIDs.contains(contact.getContactId())) {
								Person person = new Person();
								person.setUserID(contact.getContactId());
								if (!TextUtils.isEmpty(contact.getContactName())) {
									person.setName(contact.getContactName());
									setSortLetters(person);
								}
								datas.add(person);
							}
						}
						return datas;
					}
				} else if (group.getOwnerId().equals(engine.getUserId()) && group_members != null) {
					datas = new ArrayList<Person>();
					for (Contact contact : group_members) {
						if (!group.getOwnerId().equals(contact.getContactId())) {
							Person person = new Person();
							person.setUserID(contact.getContactId());
							if (!TextUtils.isEmpty(contact.getContactName()))
								;
							datas.add(person);
						}
					}

					return datas;
				}
				// The result is null when no contacts or members came back, or when the user is
				// not the owner in remove mode.
				return datas;
			}

		};
	}

	@Override
	public void onLoadFinished(Loader<List<Person>> loader, List<Person> data) {
		// A null result leaves the current list as it is.
		if (data != null) {
			StringBuilder sb = new StringBuilder("");
			for (Person p : data) {
				// An unnamed person takes the nickname from ContactsView's cache, which is also
				// saved as the contact's remark. Otherwise the user id becomes the name and is
				// queued for lookup; for example, unknown ids "a" and "b" build "a,b".
				if (TextUtils.isEmpty(p.getName())) {
					UserInfo temp = ContactsView.getImUserInfo(p.getUserID());
					if (temp != null && !TextUtils.isEmpty(temp.nickname)) {
						p.setName(temp.nickname);
						Log.d("imlog", "remarkContact id=" + p.getUserID() + " name=" + temp.nickname);
						engine.getContactMgr().remarkContact(p.getUserID(), temp.nickname, new XYREASyncTaskCallBack() {

							@Override
							public void onSuccess(String result) throws RemoteException {
								Log.d("imlog", "remarkContact success");
							}

							@Override
							public void onProgress(int progress) throws RemoteException {
								Log.d("imlog", "remarkContact progress");
							}

							@Override
							public void onFailed(int errorcode, String msg) throws RemoteException {
								Log.d("imlog", "remarkContact fail");
							}
						});
					} else {
						p.setName(p.getUserID());
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(p.getUserID());

					}

					// The sort letter is recomputed because the name was just set.
					setSortLetters(p);
				}
			}
			String uuids = sb.toString();
			Log.i("imlog", "InviteActivity onLoadFinished uuids=" + uuids);
			if (!TextUtils.isEmpty(uuids)) {
				// One account request looks up every unknown id. Each match takes the nickname,
				// else the username, else the id, and each returned UserInfo is cached. The list
				// is swapped in whether or not the request returned data.
				AccountRequest.getUserList(this, uuids, new AjaxCallback<UserInfoLstResponse>() {
					@Override
					public void callback(String url, UserInfoLstResponse object, AjaxStatus status) {
						if (object != null && object.user_list != null) {
							List<UserInfo> infos = object.user_list;
							for (UserInfo info : infos) {
								for (Person p : data) {
									if (p.getUserID().equalsIgnoreCase(info.uuid)) {
										String name = !TextUtils.isEmpty(info.nickname) ? info.nickname : (!TextUtils.isEmpty(info.username) ? info.username : p.getUserID());
										p.setName(name);
										setSortLetters(p);
									}
								}
								ContactsView.setImUserInfo(info);
								Log.e("imlog", "setImUserInfo " + info.uuid + " phone=" + info.phone_number + " nick=" + info.nickname);
							}
						}
						// SourceDateList now points at the loader's list, which prepareData sorts
						// and shows.
						SourceDateList.clear();
						SourceDateList = data;

						prepareData();
					}
				});
			} else {
				SourceDateList.clear();
				SourceDateList = data;

				prepareData();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Person>> arg0) {
	}

	/**
	 * 为Person设置拼音首字母
	 * 
	 * @param person
	 */
	private void setSortLetters(Person person) {
		// The sort letter is the uppercased first character of the name's pinyin, or of the user
		// id when the pinyin is empty. For example, a pinyin starting with "w" gives "W", while a
		// first character outside A–Z gives "~".
		String pinyin = Utility.hanziToPinyin(person.getName());
		if (TextUtils.isEmpty(pinyin))
			pinyin = person.getUserID();
		String sort = pinyin.substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sort.matches("[A-Z]")) {
			person.setSortLetters(sort.toUpperCase());
		} else {
			person.setSortLetters("~");
		}
	}

	/**
	 * A-Z进行排序
	 */
	private class PinyinComparator implements Comparator<Person> {
		/**
		 * Only sort letters are compared. "~" comes after "Z" in character order, so non-letter
		 * names end up last, and the stable Collections.sort keeps the loaded order among equal
		 * letters.
		 */
		@Override
		public int compare(Person o1, Person o2) {

			String str1 = o1.getSortLetters();
			String str2 = o2.getSortLetters();

			return str1.compareTo(str2);
		}
	}
}
