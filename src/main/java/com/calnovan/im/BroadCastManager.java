/*
 * Static helper that turns IM events (buddy requests, contact changes, new messages, delivery
 * status and group events) into local broadcast intents for listeners in the same app. Every
 * sender builds an Intent with a fixed action string and extras, then passes it to broad, which
 * sends it through LocalBroadcastManager. While the group version stored in IMDatabaseUtils is
 * empty, broad holds intents in a shared queue instead, and fireAllholdingIntent releases them
 * later. init must run first: until then broad drops every intent without queueing it.
 */
package com.calnovan.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.calnovan.im.database.IMDatabaseUtils;
import com.calnovan.imsdk.entity.IMBroadCast;

import java.util.LinkedList;

/**
 * 广播管理类
 * 
 * 
 */
public class BroadCastManager {
	
	//接收消息的类型
	public static enum Type {
		/**
		 * Each constant carries an int code from 0 to 7, and the declaration order matches the
		 * codes, so CHAT is 0 and XMPPSTATUSCHANGE is 7.
		 */
		CHAT(0), GROUPCHAT(1), BUDDYINVIT(2), BUDDYREMOVE(3), GROUPINVIT(4), GROUPREMOVE(
				5), FILESHARE(6), XMPPSTATUSCHANGE(7);
		private int value = 0;

		private Type(int value) {
			this.value = value;
		}

		/**
		 * This is the reverse of value(). Any code outside 0 to 7, such as 8 or -1, returns null
		 * rather than throwing, so callers must check the result before using it.
		 */
		public static Type valueOf(int value) {
			switch (value) {
			case 0:
				return CHAT;
			case 1:
				return GROUPCHAT;
			case 2:
				return BUDDYINVIT;
			case 3:
				return BUDDYREMOVE;
			case 4:
				return GROUPINVIT;
			case 5:
				return GROUPREMOVE;
			case 6:
				return FILESHARE;
			case 7:
				return XMPPSTATUSCHANGE;
			default:
				return null;
			}
		}

		public int value() {
			return this.value;
		}
	}
	
	/**
	 * init is the only place that sets these two fields; they stay null until it runs.
	 */
	private static Context mContext;
	private static LocalBroadcastManager mLocalBroadcastManager;
	
	public static void init(Context context) {
		mContext = context;
		// The manager comes from the application context rather than the passed context, so it
		// does not depend on a single Activity's lifetime.
		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(mContext.getApplicationContext());
	}
	
	/**
	 * 当底层缓存有未处理的消息广播，直接处理
	 * */
	public static void fireAllholdingIntent() {
		// Drains the queue in arrival order. Each intent goes back through broad, so the
		// group-version check is applied to it again.
		while (waitingNotification.size() > 0) {
			broad(waitingNotification.removeFirst());
		}
	}
	
	//暂存消息
	private static LinkedList<Intent> waitingNotification = new LinkedList<>();

	/**
	 * If init has not run, the intent is neither sent nor queued; it is lost.
	 */
	private static void broad(Intent intent) {
		if (mLocalBroadcastManager != null) {
			
			// TextUtils.isEmpty is true for both null and "", so either value for the group
			// version sends the intent to the queue instead of broadcasting it.
			if (!TextUtils.isEmpty(IMDatabaseUtils.getInstance().getGroupVersion())) {
				mLocalBroadcastManager.sendBroadcast(intent);
			}else {//群组版本为空时,暂存消息
				// Appending to the end keeps queued intents in arrival order for
				// fireAllholdingIntent.
				waitingNotification.addLast(intent);
			}
		}
	}

	public static final String URI = "uri";
	public static final String STATUS = "status";
	public static final String TYPE = "type";
	
	/**
	 * 自定义intent事件
	 * 
	 */
	/**
	 * 有新的好友请求
	 * 
	 * @Description:
	 * @param from
	 * @param msg
	 * @param action
	 */
	public static void sendBuddyRequest(String from, String msg, String action) {
		Intent intent = new Intent("com.calnovan.im.buddyrequest");
		// The extra holds IMUtils.getUUID(from), while the debug log below prints the raw from.
		// Receivers must read the exact key strings used here, including "buddyreqestaction" as it
		// is spelled.
		intent.putExtra("buddyrequestfrom", IMUtils.getUUID(from));
		intent.putExtra("buddyrequestmsg", msg);
		intent.putExtra("buddyreqestaction", action);
		broad(intent);
		// SMACK_DEBUG is a final constant set to true in EngineConfiguration, so these logs always
		// run.
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "broadcast intent: " + intent);
			Log.d("IMSDK", "PARA_BUDDYREQUEST_ACTION: " + action);
			Log.d("IMSDK", "PARA_BUDDYREQUEST_FROM: " + from);
			Log.d("IMSDK", "PARA_BUDDYREQUEST_MSG: " + msg);
		}
	}
	
	/**
	 * 更新通讯录
	 * 
	 */
	public static void sendContactsChange() {
		// Carries only the action, with no extras.
		Intent intent = new Intent("com.calnovan.im.contactschange");
		broad(intent);
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "sendContactsChange intent: " + intent);
		}
	}
	
	/**
	 * 有新的消息
	 * 
	 * @param id
	 * @param from
	 * @param groupid
	 * @param msgtype
	 * @param msgabbrev
	 * @param msgtime
	 */
	public static void sendMessage(String id, String from, String groupid,
			int msgtype, String msgabbrev,String msgtime) {
		// Sender and group ids pass through IMUtils.getUUID before being stored. msgtype is stored
		// as an int, so receivers must read it with getIntExtra; msgtime is passed through as a
		// string.
		Intent intent = new Intent("com.calnovan.im.newmessage");
		intent.putExtra("msgid", id);
		intent.putExtra("msgsenderid", IMUtils.getUUID(from));
		intent.putExtra("msggroupid", IMUtils.getUUID(groupid));
		intent.putExtra("msgtype", msgtype);
		intent.putExtra("msgabbrev", msgabbrev);
		intent.putExtra("msgtime", msgtime);
		broad(intent);
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "sendMessage intent: " + id + " from "+ from+" type: "+msgtype);
		}
	}
	
	/**
	 * 通知当前消息与之前发出的消息id相同，则更新发送状态为已接收
	 * 
	 * @Description:
	 * @param msgid
	 * @param delivery_status
	 */
	public static void sendMessageDeliveryStatus(String msgid,
			int delivery_status,String msgtime) {
		// msgid is stored as given, not converted, just like the msgid extra on the newmessage
		// broadcast. Receivers can therefore match a delivery update to a message by comparing the
		// two ids directly.
		Intent intent = new Intent("com.calnovan.im.delivery");
		intent.putExtra("msgid", msgid);
		intent.putExtra("delivery", delivery_status);
		intent.putExtra("msgtime", msgtime);
		broad(intent);
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "sendMessageDeliveryStatus intent: " + msgid
					+ " -> " + delivery_status);
		}
	}
	
	/******************************* 群组相关广播 ******************************/

	/**
	 * 收到群聊邀请
	 * 
	 */
	public static void sendGroupInvite(String groupid) {
		Intent intent = new Intent("com.calnovan.im.groupinfo");
		// groupevent codes shared by the com.calnovan.im.groupinfo senders: 1 invite, 2 accepted, 3
		// left, 4 rejected, 5 admin assigned, 6 info changed, 7 kicked, 8 user applied, 9 user
		// quit. Receivers switch on these numbers.
		intent.putExtra("groupevent", IMBroadCast.EVENT_GROUP_INVITE);
		intent.putExtra("groupid", IMUtils.getUUID(groupid));
		// The group name is looked up with the raw groupid, while the groupid extra holds the
		// IMUtils.getUUID form of it. Every group sender below follows the same pattern.
		intent.putExtra("groupname", IMDatabaseUtils.getInstance()
				.getGroupName(groupid));
		broad(intent);
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "sendGroupInvite intent: " + groupid);
		}
	}

	/**
	 * 入群申请被接受
	 * 
	 * @Description:
	 * @param groupid
	 */
	public static void sendGroupAccept(String groupid) {
		Intent intent = new Intent("com.calnovan.im.groupinfo");
		// Extras are set in a different order here than in the other group senders. Intent extras
		// are keyed, so the order has no effect on receivers.
		intent.putExtra("groupevent", IMBroadCast.EVENT_GROUP_ACCEPT);
		intent.putExtra("groupname",
				IMDatabaseUtils.getInstance().getGroupName(groupid));
		intent.putExtra("groupid", IMUtils.getUUID(groupid));
		broad(intent);
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "sendGroupAccept intent: " + groupid);
		}
	}

	/**
	 * 退出群聊
	 * 
	 * @Description:
	 * @param groupid
	 */
	public static void sendGroupDelete(String groupid) {
		Intent intent = new Intent("com.calnovan.im.groupinfo");
		intent.putExtra("groupevent", IMBroadCast.EVENT_GROUP_DELETE);
		intent.putExtra("groupid", IMUtils.getUUID(groupid));
		intent.putExtra("groupname", IMDatabaseUtils.getInstance()
				.getGroupName(groupid));
		broad(intent);
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "sendGroupDelete intent: " + groupid);
		}
	}

	/**
	 * 入群申请被拒绝
	 * 
	 * @Description:
	 * @param groupid
	 */
	public static void sendGroupReject(String groupid) {
		Intent intent = new Intent("com.calnovan.im.groupinfo");
		intent.putExtra("groupevent", IMBroadCast.EVENT_GROUP_REJECT);
		intent.putExtra("groupid", IMUtils.getUUID(groupid));
		intent.putExtra("groupname", IMDatabaseUtils.getInstance()
				.getGroupName(groupid));
		broad(intent);
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "sendGroupReject intent: " + groupid);
		}
	}

	/**
	 * 群管理权限转让
	 * 
	 * @Description:
	 * @param groupid
	 */
	public static void sendGroupAdminAssign(String groupid) {
		Intent intent = new Intent("com.calnovan.im.groupinfo");
		intent.putExtra("groupevent", IMBroadCast.EVENT_GROUP_ADMIN_ASSIGN);
		intent.putExtra("groupid", IMUtils.getUUID(groupid));
		intent.putExtra("groupname", IMDatabaseUtils.getInstance()
				.getGroupName(groupid));
		broad(intent);
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "sendGroupAdminAssign intent: " + groupid);
		}
	}

	/**
	 * 群信息发生变化
	 * 
	 * @Description:
	 * @param groupid
	 */
	public static void sendGroupInfo(String groupid) {
		Intent intent = new Intent("com.calnovan.im.groupinfo");
		intent.putExtra("groupevent", IMBroadCast.EVENT_GROUP_INFO);
		intent.putExtra("groupid", IMUtils.getUUID(groupid));
		intent.putExtra("groupname", IMDatabaseUtils.getInstance()
				.getGroupName(groupid));
		broad(intent);
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "sendGroupInfo intent: " + groupid);
		}
	}

	/**
	 * 被踢出群聊
	 * 
	 * @Description:
	 * @param groupid
	 */
	public static void sendGroupKickOff(String groupid) {
		Intent intent = new Intent("com.calnovan.im.groupinfo");
		intent.putExtra("groupevent", IMBroadCast.EVENT_GROUP_KICKOFF);
		intent.putExtra("groupid", IMUtils.getUUID(groupid));
		intent.putExtra("groupname", IMDatabaseUtils.getInstance()
				.getGroupName(groupid));
		broad(intent);
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "sendGroupKickOff intent: " + groupid);
		}
	}

	/**
	 * 入群申请:申请人发送申请,管理员收到发送给全员
	 * 
	 * @Description:
	 * @param groupid
	 * @param from
	 */
	public static void sendGroupUserApply(String groupid, String from) {
		Intent intent = new Intent("com.calnovan.im.groupinfo");
		intent.putExtra("groupevent", IMBroadCast.EVENT_GROUP_USER_APPLY);
		intent.putExtra("groupid", IMUtils.getUUID(groupid));
		intent.putExtra("groupname", IMDatabaseUtils.getInstance()
				.getGroupName(groupid));
		// Only the apply and quit events add a userid extra, holding the converted id of the
		// member who applied or quit. Receivers of the other group events will not find this key.
		intent.putExtra("userid", IMUtils.getUUID(from));
		broad(intent);
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "sendGroupUserApply intent: " + groupid + " from "
					+ from);
		}
	}

	/**
	 * 群成员退群:退群申请人发送out,管理员收到发送给全员
	 * 
	 * @Description:
	 * @param groupid
	 * @param from
	 */
	public static void sendGroupUserQuit(String groupid, String from) {
		Intent intent = new Intent("com.calnovan.im.groupinfo");
		intent.putExtra("groupevent", IMBroadCast.EVENT_GROUP_USER_QUIT);
		intent.putExtra("groupid", IMUtils.getUUID(groupid));
		intent.putExtra("groupname", IMDatabaseUtils.getInstance()
				.getGroupName(groupid));
		intent.putExtra("userid", IMUtils.getUUID(from));
		broad(intent);
		if (EngineConfiguration.SMACK_DEBUG) {
			Log.d("IMSDK", "sendGroupUserQuit intent: " + groupid + " from "
					+ from);
		}
	}

}
