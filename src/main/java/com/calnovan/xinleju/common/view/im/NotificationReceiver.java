/*
 * Turns IM broadcasts for buddy requests, group events and new chat messages into status-bar
 * notifications. onReceive fills the title, firstLine and secondLine fields and a launcher intent
 * (intent2) aimed at the screen to open. It then posts handler messages: 0 names the chat partner,
 * 1 targets the chat screen and 2 posts the notification. When a one-to-one sender is not cached
 * locally, the static flag is cleared so nothing posts yet. refreshNiceName then fetches the name
 * over the network, and its callback posts message 3, which does steps 0, 1 and 2 at once. Every
 * notification uses the same id, so a new one replaces the old.
 */
package com.calnovan.xinleju.common.view.im;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Group;
import com.calnovan.imsdk.entity.IMBroadCast;
import com.calnovan.imsdk.entity.TextMessage;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.im.contacts.BuddyRequestActivity;
import com.calnovan.xinleju.common.view.im.contacts.ContactsView;
import com.calnovan.xinleju.common.view.im.entity.Person;
import com.calnovan.xinleju.common.view.im.group.GroupDetailActivity;
import com.calnovan.xinleju.common.view.im.group.GroupListActivity;
import com.calnovan.xinleju.common.view.im.utils.Utility;
import com.calnovan.xinleju.framework.util.DebugLog;

@SuppressLint("HandlerLeak")
public class NotificationReceiver extends BroadcastReceiver {
	/**
	 * Ticker text, content title and content text of the notification; they are fields because the
	 * handler reads them after onReceive has returned.
	 */
	private String title = "";
	private String firstLine = "";
	private String secondLine = "";
	private Context context;
	/**
	 * Intent the notification opens: rebuilt on each broadcast as an ACTION_MAIN launcher intent,
	 * then given a target class and extras.
	 */
	private Intent intent2;
	/**
	 * Set only on the one-to-one message path; cases 0 and 3 and the lookup callback dereference
	 * it.
	 */
	private Person person;
	/**
	 * Messages are handled in posting order, so for a known sender 0 attaches the person, 1 sets
	 * ChatActivity and 2 posts, each reading state that the previous one left on intent2.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				person.setGroup(false);
				intent2.putExtra("chat_person", person);
				title = "收到一条" + person.getName() + "消息";
				firstLine = "来自 " + person.getName() + " 的消息";

				break;
			// Group messages also reach this case, so group notifications open ChatActivity with
			// the group_chat extra.
			case 1:

				intent2.setClass(context, ChatActivity.class);

				break;
			case 2:
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// The pending intent is started from outside an activity, which needs a new task.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras, so the newest notification's target wins.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification = new Notification(
						R.drawable.ic_launcher, title,
						System.currentTimeMillis());
				// Auto-cancel removes the notification when the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(context, firstLine,
						secondLine, contentIntent);

				// The id is a fixed drawable resource, so this notification replaces any earlier
				// one rather than stacking.
				nm.notify(R.drawable.im_icon_29, notification);
				break;
			// Deferred path after the name lookup: repeats cases 0, 1 and 2 in one step, because
			// onReceive skipped them while flag was false.
			case 3:
				person.setGroup(false);
				intent2.putExtra("chat_person", person);
				title = "收到一条" + person.getName() + "消息";
				firstLine = "来自 " + person.getName() + " 的消息";

				intent2.setClass(context, ChatActivity.class);

				NotificationManager nm1 = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent1 = PendingIntent.getActivity(
						context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification1 = new Notification(
						R.drawable.ic_launcher, title,
						System.currentTimeMillis());
				notification1.flags |= Notification.FLAG_AUTO_CANCEL;
				notification1.setLatestEventInfo(context, firstLine,
						secondLine, contentIntent1);

				nm1.notify(R.drawable.im_icon_29, notification1);

				// flag is shared by all instances. It is set back to true once the delayed name
				// lookup has answered.
				flag = true;
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		this.context = context;
		// Reset on every broadcast, so a lookup still pending from an earlier broadcast does not
		// hold back this one.
		flag = true;
		intent2 = new Intent(Intent.ACTION_MAIN);
		intent2.addCategory(Intent.CATEGORY_LAUNCHER);
		DebugLog.i("IMDebug", "NotificationReceiver " + action);
		// Buddy-request notices are dropped while BuddyRequestActivity is in the foreground, and
		// so are unknown buddyreqestaction values.
		if ("com.calnovan.im.buddyrequest".equals(action)) {
			if (!Utility.isForegroundActivity(context,
					BuddyRequestActivity.class)) {
				String msg = intent
						.getStringExtra("buddyrequestmsg");
				String from = intent
						.getStringExtra("buddyrequestfrom");
				String change = intent
						.getStringExtra("buddyreqestaction");
				// Without cached user info the raw sender id is shown in place of a nickname.
				String fromName = from;
				UserInfo userInfo = ContactsView.getImUserInfo(from);
				if (userInfo != null) {
					fromName = userInfo.nickname;
				}
				if ("invited"
						.equals(change)) {
					title = "好友请求";
					firstLine = fromName + "请求添加您为好友";
					secondLine = msg;
					intent2.setClass(context, BuddyRequestActivity.class);
				} else if ("accepted"
						.equals(change)) {
					title = "好友请求被接受了";
					firstLine = fromName + "接受了您的好友请求";
					secondLine = msg;
					intent2.setClass(context, IMContactsActivity.class);
				} else if ("rejected"
						.equals(change)) {
					title = "好友请求被拒绝了";
					firstLine = fromName + "拒绝了您的好友请求";
					secondLine = msg;
					intent2.setClass(context, BuddyRequestActivity.class);
				} else {
					return;
				}
			} else {
				return;
			}
		} else if ("com.calnovan.im.groupinfo".equals(action)) {
			int event = intent.getIntExtra(
					"groupevent", -1);
			String groupId = intent.getStringExtra("groupid");
			Group group = XYREIMEngine.getInstance().getGroupChatMgr()
					.getGroupInfo(groupId);
			String groupName;
			if (group == null) {
				groupName = XYREIMEngine.getInstance().getGroupChatMgr()
						.getGroupName(groupId);
				intent2.setClass(context, GroupListActivity.class);
			} else {
				groupName = group.getGroupName();
				intent2.setClass(context, GroupDetailActivity.class);
				intent2.putExtra("chat_person", group);
			}
			String userID = intent
					.getStringExtra("userid");
			// A missing groupevent extra gives -1, which falls to default and posts nothing.
			switch (event) {
			case IMBroadCast.EVENT_GROUP_INVITE:
				title = "您有新的群邀请";
				firstLine = "群邀请";
				secondLine = " 您被邀请加入群 " + groupName;
				break;
			case IMBroadCast.EVENT_GROUP_ACCEPT:
				title = "群申请被批准";
				firstLine = "群申请被批准";
				secondLine = " 您加入群 " + groupName + "群的申请已被管理员批准";
				break;
			case IMBroadCast.EVENT_GROUP_DELETE:
				title = "群被删除";
				firstLine = "群被删除";
				secondLine = "群 " + groupName + " 被管理员删除了";
				break;
			case IMBroadCast.EVENT_GROUP_REJECT:
				title = "群申请被拒绝";
				firstLine = "群申请被拒绝";
				secondLine = " 您加入群 " + groupName + "群的申请已被管理员拒绝";
				break;

			case IMBroadCast.EVENT_GROUP_ADMIN_ASSIGN:
				title = "您成为了管理员";
				firstLine = "您成为了管理员";
				secondLine = " 您被设为群 " + groupName + " 的管理员";
				break;
			case IMBroadCast.EVENT_GROUP_INFO:
				title = "群信息变动";
				firstLine = "群信息变动";
				secondLine = "管理员修改了 " + groupName + " 的信息";
				break;
			case IMBroadCast.EVENT_GROUP_KICKOFF:
				title = "群删除";
				firstLine = "群删除";
				secondLine = "管理员把您踢出了群 " + groupName;
				break;
			case IMBroadCast.EVENT_GROUP_USER_APPLY:
				// Without this, string concatenation would print the literal text "null".
				if (userID == null) {
					userID = "";
				}
				title = "申请加入群";
				firstLine = "申请加入群";
				secondLine = userID + " 申请加入群 " + groupName;
				break;
			// 群退出申请
			case IMBroadCast.EVENT_GROUP_USER_QUIT:
				if (userID == null) {
					userID = "";
				}
				title = "群退出申请";
				firstLine = "群退出申请";
				secondLine = userID + " 申请退出群 " + groupName;
				break;
			default:
				return;
			}
		} else if ("com.calnovan.im.newmessage".equals(action)) {
			// 判断消息是否为群消息
			String groupID = intent
					.getStringExtra("msggroupid");
			// A message counts as a group message only when msggroupid is non-empty.
			boolean isGroup = true;
			if (TextUtils.isEmpty(groupID)) {
				isGroup = false;
			}

			// A missing msgtype is treated as 1, a text message.
			int msgType = intent
					.getIntExtra("msgtype", 1);
			String msgID = intent.getStringExtra("msgid");
			com.calnovan.imsdk.entity.Message message = XYREIMEngine.getInstance().getMessageMgr()
					.getMessageByMessageId(msgID);
			// A missing message is only logged here: the text branch falls back to a placeholder,
			// and the one-to-one branch returns later.
			if (message == null) {
				DebugLog.i("NotificationReceiver", "Error message is null!!!");
			}
			// For types outside 1 to 5, secondLine keeps whatever value it already held.
			if (msgType == 1) {
				// 文本类型
				TextMessage tmg = (TextMessage) message;
				secondLine = tmg != null ? tmg.getMessageBody() : "空消息";
			} else if (msgType == 2) {
				secondLine = "[图片]";
			} else if (msgType == 3) {
				secondLine = "[视频]";
			} else if (msgType == 4) {
				secondLine = "[语音]";
			} else if (msgType == 5) {
				// File message
				secondLine = "[文件]";
			}
			// No notice is posted when the user is already viewing this group's chat.
			if (isGroup) {
				// 群组
				if (Utility.isForegroundActivity(context, ChatActivity.class)
						&& groupID.equals(MainApplication.getCurChatUser()))
					return;

				Group group = XYREIMEngine.getInstance().getGroupChatMgr()
						.getGroupInfo(groupID);
				title = "收到一条群消息";
				// An uncached group gives an empty first line and a null chat_person extra.
				if (group != null) {
					firstLine = "来自 " + group.getGroupName() + " 的群消息";
				} else {
					firstLine = "";
				}
				intent2.putExtra("group_chat", true);
				intent2.putExtra("chat_person", group);

			} else {

				// 个人聊天
				if (message == null)
					return;

				// Same suppression as for groups, comparing the sender's contact id with the
				// current chat user.
				if (Utility.isForegroundActivity(context, ChatActivity.class)
						&& message.getContactId().equals(
								MainApplication.getCurChatUser()))
					return;

				person = new Person();
				person.setUserID(message.getContactId());
				UserInfo userInfo = ContactsView.getImUserInfo(message
						.getContactId());
				// Display name precedence: nickname, then phone number, then a fixed placeholder.
				if (userInfo != null) {
					if (!TextUtils.isEmpty(userInfo.nickname))
						person.setName(userInfo.nickname);
					else if (!TextUtils.isEmpty(userInfo.phone_number))
						person.setName(userInfo.phone_number);
					else
						person.setName("佚名");
				} else {
					// Clearing the shared flag suppresses messages 0, 1 and 2 below; the lookup
					// callback completes the notification through message 3.
					flag = false;
					refreshNiceName(context, message.getContactId());
				}
				if (flag) {
					myHandler.sendEmptyMessage(0);
				}

			}

			if (flag) {
				myHandler.sendEmptyMessage(1);
			}
		} else {
			return;
		}

		if (flag) {
			myHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * Static, so it is shared by every receiver instance, and one instance's network callback can
	 * reset it.
	 */
	private static boolean flag = true;

	/**
	 * Requests the profile for uuid through AccountRequest; the answer arrives later on the
	 * callback, which writes into the person that onReceive created for this sender.
	 */
	private void refreshNiceName(Context context, String uuid) {
		AccountRequest.getUserInfo(context, uuid,
				new AjaxCallback<UserInfoResponse>() {
					@Override
					public void callback(String url, UserInfoResponse object,
							AjaxStatus status) {
						// Only a non-null response with code 200 updates the name and posts.
						// Nickname falls back to username. Any answer ends the wait, so a failed
						// lookup does not silence later notifications.
						flag = true;
						// An aborted request stops here after flag has already been restored.
						if (getAbort()) {
							return;
						}

						if (object != null) {
							if (status.getCode() == 200) {

								String niceName = object.user_info.nickname;
								if (TextUtils.isEmpty(niceName)) {
									niceName = object.user_info.username;
								}
								person.setName(niceName);

								// Message 3 rather than 2, because the person extra and the chat
								// target were never set on this path.
								myHandler.sendEmptyMessage(3);

							}
						}
					}
				});
	}

}
