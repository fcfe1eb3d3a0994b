/*
 * Shows one chat group's members in a grid and lets the user rename the group, change its
 * membership or leave it. A LoadTask fetches the members and fresh group info from the engine off
 * the main thread. It then rebuilds memberList (owner first, followed by one or two id-less
 * placeholder entries) and memberSet; GroupAdapter draws memberList, and onItemClick maps taps
 * back to actions by position from the end. Reloads come from InviteActivity results, from a local
 * group-info broadcast for this group while the screen is in front, or from the next onResume when
 * that broadcast arrived in the background.
 */
package com.calnovan.xinleju.common.view.im.group;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovan.im.IMUtils;
import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.imsdk.entity.Group;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.view.im.RenameActivity;
import com.calnovan.xinleju.common.view.im.contacts.ContactsView;
import com.calnovan.xinleju.common.view.im.contacts.InviteActivity;
import com.calnovan.xinleju.common.view.im.utils.Utility;
import com.calnovan.xinleju.common.view.o2o.MyGridView;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GroupDetailActivity extends Activity implements
		OnClickListener ,OnItemClickListener {
	private ImageView back;
	private Group groupInfo;
	private MyGridView gridView;
	private Button quit;
	private GroupAdapter adapter;
	private View nameLayout;
	private TextView name;

	/**
	 * memberList is what the grid shows, placeholders included; memberSet holds only real member
	 * ids and is passed to InviteActivity.
	 */
	private List<Contact> memberList = new ArrayList<Contact>();
	private Set<String> memberSet = new HashSet<String>();
	private Contact admin;
	/**
	 * True when this user's UUID equals the group's owner id. It decides how many trailing
	 * placeholders there are and which actions are offered.
	 */
	private boolean isAdmin;
	private XYREIMEngine engine;
	private LoadTask loadTask;
	private GroupInfoChangeListener listener;
	/**
	 * Set by the broadcast receiver when a change arrives while another activity is in front;
	 * onResume consumes and clears it.
	 */
	private boolean needReload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_contacts_group_detail);
		// The group arrives serialized under the chat_person extra; LoadTask later replaces
		// groupInfo with the engine's copy.
		groupInfo = (Group) getIntent().getSerializableExtra("chat_person");

		engine = XYREIMEngine.getInstance();
		if (IMUtils.getUUID(engine.getUserId()).equals(groupInfo.getOwnerId())) {
			isAdmin = true;
		}

		// Started before the adapter exists. That works because onPostExecute is delivered on the
		// main thread and so cannot run until onCreate returns.
		loadTask = new LoadTask();
		loadTask.execute();

		back = (ImageView) findViewById(R.id.contacts_group_detail_back);
		back.setOnClickListener(this);

		gridView = (MyGridView) findViewById(R.id.group_member_gridview);
		gridView.setOnItemClickListener(this);

		quit = (Button) findViewById(R.id.contacts_group_quit);
		quit.setOnClickListener(this);

		nameLayout = findViewById(R.id.group_detail_name_layout);
		nameLayout.setOnClickListener(this);

		name = (TextView) findViewById(R.id.contacts_detail_group_name);
		name.setText(groupInfo.getGroupName());

		adapter = new GroupAdapter(this);
		gridView.setAdapter(adapter);

		// Registered here and unregistered in onDestroy, so the receiver is not kept past the
		// activity's life.
		LocalBroadcastManager lbm = LocalBroadcastManager
				.getInstance(GroupDetailActivity.this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calnovan.im.groupinfo");
		listener = new GroupInfoChangeListener();
		lbm.registerReceiver(listener, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.err.println("GroupDetailActivity  onResume  needload = "+needReload);
		if (needReload) {
			loadTask = new LoadTask();
			loadTask.execute();
			needReload = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager lbm = LocalBroadcastManager
				.getInstance(GroupDetailActivity.this);
		lbm.unregisterReceiver(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_group_detail_back:
			onBackPressed();
			break;
		case R.id.group_detail_name_layout:
			// Only the owner can open the rename screen; its result, under request code 1, updates
			// just the displayed name.
			if (isAdmin) {
				Intent intent = new Intent(this, RenameActivity.class);
				intent.putExtra("rename_type", RenameActivity.GROUP_NAME);
				intent.putExtra("group_info", groupInfo);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.contacts_group_quit:
			// A new dialog is created for each tap and handed to quitGroup, so whichever callback
			// finishes can dismiss it.
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("正在退出，请稍候....");
			dialog.show();
			quitGroup(dialog);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, InviteActivity.class);
		intent.putExtra("group_info", groupInfo);
		System.err.println(" memberSet = "+memberSet.toString());
		intent.putStringArrayListExtra("memberSet", new ArrayList<String>(memberSet));
		if (isAdmin) {
			// Positions are counted from the end to match the placeholders LoadTask appends. For
			// the owner, the second-to-last cell is add and the last is remove; for others, the
			// last cell is add. An owner with three real members sees 5 cells, so cell 3 is add
			// and cell 4 is remove, and taps on member cells do nothing.
			if (position == adapter.getCount() - 2) {
				intent.putExtra("invite_action","invite_add");
				startActivityForResult(intent, 2);
				
			} else if (position == adapter.getCount() - 1) {
				intent.putExtra("invite_action","invite_remove");
				startActivityForResult(intent, 2);
			}
			
		}else {
			if (position == adapter.getCount() - 1) {
				intent.putExtra("invite_action","invite_add");
				startActivityForResult(intent, 2);
			}
		}
	}

	/**
	 * Runs the engine's member and group-info lookups in doInBackground and rebuilds the list only
	 * in onPostExecute, on the main thread.
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<Contact>> {
		@Override
		protected List<Contact> doInBackground(Void... params) {
			List<Contact> list = null;
			System.err
					.println("\u3000\uff1d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\u3000 GroupDetail doinbackground");
			// An empty group id skips the lookup and leaves list null, which onPostExecute handles
			// the same way as a failed read.
			if (!TextUtils.isEmpty(groupInfo.getGroupId())) {
				String groupid = groupInfo.getGroupId();
				list = engine.getGroupChatMgr().getAllGroupMembers(groupid);
				groupInfo = engine.getGroupChatMgr().getGroupInfo(groupid);
				System.err
							.println("\u3000\uff1d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\u3000 GroupDetail doinbackground   - count = "
									+ (list == null ? null : list.size()));
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Contact> result) {
			super.onPostExecute(result);
			if (result != null) {
				memberList.clear();
				memberSet.clear();
				// The owner is moved to the front and kept in admin so the adapter can mark it;
				// every id, the owner's included, goes into memberSet.
				for (Contact c : result) {
					memberSet.add(c.getContactId());
					if (c.getContactId().equals(groupInfo.getOwnerId())) {
						memberList.add(0,c);
						admin = c;
					} else {
						memberList.add(c);
					}
				}
				// trailing empty entries are the add/remove member buttons
				if (isAdmin) {
					Contact addPlaceholder = new Contact(null, null);
					memberList.add(addPlaceholder);
				}

				// Every user gets this last entry. For the owner it becomes remove and the entry
				// before it add; otherwise it is add.
				Contact blankPlaceholder = new Contact(null, null);
				memberList.add(blankPlaceholder);
				adapter.notifyDataSetChanged();
				System.err.println(" ------------  update --------------------");
			} else {
				// A null member list sends the user back to GroupListActivity with CLEAR_TOP,
				// which removes the activities above it from the stack.
				Intent intent = new Intent(GroupDetailActivity.this,
						GroupListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	/**
	 * Takes one of three paths. A non-owner simply quits. An owner with other members first hands
	 * ownership to one of them and then quits. An owner alone deletes the group. Every success
	 * clears the local conversation and returns to the group list.
	 */
	public void quitGroup(final Dialog dialog) {
		final String groupid = groupInfo.getGroupId();
		if (isAdmin) {
			// An empty memberSet means no member data has been loaded, so the owner's path cannot
			// be chosen and the attempt fails at once.
			if (memberSet.isEmpty()) {
				runOnUiThread(new ToastRunnable("退出失败！ ", dialog, false));
				return;
			}
			// memberList includes the owner's two placeholders, so more than 3 entries means at
			// least one other member. Owner plus one other gives 4 and takes this branch; owner
			// alone gives 3 and deletes the group.
			if (memberList != null && memberList.size() > 3) {
				String admin = "";
				// The new owner is the first id in memberSet's iteration order that differs from
				// engine.getUserId(); HashSet order is unspecified, so which member is chosen is
				// not fixed.
				Iterator<String> it = memberSet.iterator();
				while (it.hasNext()) {
					String s = it.next();
					if (!engine.getUserId().equals(s)) {
						admin = s;
						break;
					}
				}

				engine.getGroupChatMgr().abdicatAdministrationTo(groupid,
						admin, new XYREASyncTaskCallBack() {
							@Override
							public void onSuccess(String ret) throws RemoteException {
								// Quitting is attempted only after the handover succeeds; if the
								// handover fails, the user sees a failure toast and stays in the
								// group.
								engine.getGroupChatMgr().quitFromGroup(groupid,
										new XYREASyncTaskCallBack() {
											@Override
											public void onSuccess(String ret) throws RemoteException {
												deleteMessage(groupid);
												runOnUiThread(new ToastRunnable(
														"退出成功！  ", dialog, true));
											}

											@Override
											public void onFailed(int errorcode, String reason) throws RemoteException {
												runOnUiThread(new ToastRunnable(
														"退出失败！ " + reason, dialog, false));
											}

											@Override
											public void onProgress(int progress) throws RemoteException {

											}

										});
							}

							@Override
							public void onFailed(int errorcode, String reason) throws RemoteException {
								runOnUiThread(new ToastRunnable("退出失败！ "
										+ reason, dialog, false));
							}

							@Override
							public void onProgress(int progress) throws RemoteException {

							}

						});
			} else {
				engine.getGroupChatMgr().deleteGroup(groupid,
						new XYREASyncTaskCallBack() {
							@Override
							public void onSuccess(String ret) throws RemoteException {
								deleteMessage(groupid);
								runOnUiThread(new ToastRunnable("退出成功！  ",
										dialog, true));
							}

							@Override
							public void onFailed(int errorcode, String reason) throws RemoteException {
								runOnUiThread(new ToastRunnable("退出失败！ "
										+ reason, dialog, false));
							}

							@Override
							public void onProgress(int progress) throws RemoteException {

							}

						});
			}
		} else {
			engine.getGroupChatMgr().quitFromGroup(groupid,
					new XYREASyncTaskCallBack() {
						@Override
						public void onSuccess(String ret) throws RemoteException {
							deleteMessage(groupid);
							runOnUiThread(new ToastRunnable("退出成功！  ", dialog,
									true));
						}

						@Override
						public void onFailed(int errorcode, String reason) throws RemoteException {
							runOnUiThread(new ToastRunnable("退出失败！ " + reason,
									dialog, false));
						}

						@Override
						public void onProgress(int progress) throws RemoteException {

						}

					});

		}
	}
	
	/**
	 * Removes the locally stored conversation for the group, then broadcasts chat_view_update so
	 * local listeners can refresh.
	 */
	public void deleteMessage(String groupid) {
		engine.getMessageMgr().deleteChatConversation(groupid);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent("chat_view_update");
		lbm.sendBroadcast(intent);
	}

	/**
	 * Always posted through runOnUiThread, so the dialog and toast are handled on the main thread
	 * whatever thread the engine callback runs on. finish is true only on success paths.
	 */
	private class ToastRunnable implements Runnable {
		private String content;
		private Dialog dialog;
		private boolean finish;

		public ToastRunnable(String text, Dialog dialog, boolean finish) {
			this.content = text;
			this.dialog = dialog;
			this.finish = finish;
		}

		@Override
		public void run() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(GroupDetailActivity.this, content,
					Toast.LENGTH_SHORT).show();
			if (finish) {
				Intent intent = new Intent(GroupDetailActivity.this,
						GroupListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the rename screen, whose group_name extra replaces the shown name. Request
		// 2 is InviteActivity, which triggers a reload only when it reports changed as true.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					name.setText(data.getStringExtra("group_name"));
				}
			}
		}else if (requestCode == 2) {
			if(resultCode == RESULT_OK){
				if (data != null) {
					if(data.getBooleanExtra("changed", false)){
						loadTask = new LoadTask();
						loadTask.execute();
					}
				}
			}
		}
	}

	private class GroupAdapter extends BaseAdapter {
		private Context mContext;

		public GroupAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Contact getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled through ViewHolder, so the admin badge is set to VISIBLE or GONE
			// on every call rather than only when shown.
			Contact contact = memberList.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.im_contacts_group_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.group_item_icon);
				holder.admin = (ImageView) convertView.findViewById(R.id.group_item_admin);
				holder.name = (TextView) convertView
						.findViewById(R.id.group_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The display name prefers the profile nickname, then the contact name, then the raw
			// contact id.
			UserInfo imUserInfo = ContactsView.getImUserInfo(contact.getContactId());
			
			if (imUserInfo != null && !TextUtils.isEmpty(imUserInfo.nickname)) {
				holder.name.setText(imUserInfo.nickname);
			} else if (TextUtils.isEmpty(contact.getContactName())) {
				holder.name.setText(contact.getContactId());
			} else {
				holder.name.setText(contact.getContactName());
			}
			if (admin != null && admin.getContactId().equals(contact.getContactId())) {
				holder.admin.setVisibility(View.VISIBLE);
			}else {
				holder.admin.setVisibility(View.GONE);
			}
			// Placeholders have no contact id. Their icon depends on position from the end,
			// matching onItemClick.
			if (TextUtils.isEmpty(contact.getContactId())) {
				if(isAdmin){
					if(position == getCount() - 1){
						holder.icon
						.setImageResource(R.drawable.im_delete_group_member);
					}else if(position == getCount() - 2){
						holder.icon
						.setImageResource(R.drawable.im_add_group_member);
					}
				}else{
					if(position == getCount() - 1){
						holder.icon
						.setImageResource(R.drawable.im_add_group_member);
					}
				}
				
			} else {
				// Profile images load asynchronously as a circle at SPEC_200, with the launcher
				// icon as placeholder; contacts without an image get the default picture.
				if (imUserInfo != null && !TextUtils.isEmpty(imUserInfo.image)) {
					String url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, true, imUserInfo.image);
					ImageLoadUtil.asyncLoadFromUrlAsCircle(holder.icon, url,
							R.drawable.ic_launcher);
				} else {
					holder.icon.setImageResource(R.drawable.default_user_pic);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView icon;
			public ImageView admin;
			public TextView name;
		}
	}

	/**
	 * Only broadcasts carrying this group's id do anything. In the foreground a reload starts at
	 * once; otherwise needReload defers it to onResume.
	 */
	private class GroupInfoChangeListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String groupid = intent.getStringExtra("groupid");

			if (intent.getAction().equals("com.calnovan.im.groupinfo")
					&& groupInfo.getGroupId().equals(groupid)) {
				System.err.println("GroupDetailActivity  onReceive  needload = "+needReload);
				if(Utility.isForegroundActivity(GroupDetailActivity.this, GroupDetailActivity.class)){
					loadTask = new LoadTask();
					loadTask.execute();

					int eventID = intent.getIntExtra("groupevent", -1);
					switch (eventID) {
					default:
						break;
					} 
				}else {
					needReload = true;
				}
			}
		}
	}
}
