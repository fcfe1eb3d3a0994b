/*
 * Builds the conversation list off the UI thread. LoadTask reads the IM engine's conversation
 * list, fills names and avatars from ContactsView's user cache, and hands the rows to
 * ConversationAdapter. Contacts missing from that cache are fetched once through AccountRequest,
 * stored back into the cache, and then trigger another load. dataChanged is the single way to
 * reload, used by the constructor, the local broadcast receiver and the lookup callback.
 */
package com.calnovan.xinleju.common.view.im.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.imsdk.IMessageMgr;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.CustomerMessage;
import com.calnovan.imsdk.entity.Message;
import com.calnovan.imsdk.entity.TextMessage;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoLstResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.view.im.contacts.ContactsView;
import com.calnovan.xinleju.common.view.im.emoji.EmojiconTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 消息首页的会话列表：每个好友或群一行，显示最后一条消息、时间和未读数，点击进入聊天。
 * 收到"chat_view_update"广播（消息已读、会话删除）时重新加载。
 */
public class ChatView extends ListView implements AdapterView.OnItemClickListener {

	private final Activity activity;
	private final ConversationAdapter adapter = new ConversationAdapter();
	private final ImageOptions imageOptions;
	/**
	 * Only the latest load is kept; dataChanged cancels the previous one before starting another.
	 */
	private LoadTask loadTask;
	/** 已向服务器查过资料的好友 */
	private final Set<String> lookedUp = new HashSet<String>();

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dataChanged();
		}
	};

	public ChatView(Context context) {
		super(context);
		// The context must be an Activity. It is used to start chats and as the context for
		// requests and broadcasts.
		activity = (Activity) context;
		imageOptions = BitmapUtil.getCircleImageOptions(R.drawable.default_user_pic);
		setAdapter(adapter);
		setOnItemClickListener(this);
		dataChanged();
	}

	public void dataChanged() {
		if (loadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so an older, slower load cannot overwrite
			// a newer result or start its own lookup.
			loadTask.cancel(true);
		}
		loadTask = new LoadTask();
		loadTask.execute();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered only while attached and removed in onDetachedFromWindow; the two calls must
		// stay paired.
		LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver,
				new IntentFilter(ChatActivity.CHAT_VIEW_UPDATE));
	}

	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
		super.onDetachedFromWindow();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Conversation c = adapter.getItem(position);
		if (c.message.isGroupMsg()) {
			ChatActivity.startGroupChat(activity, c.message.getGroupID());
		} else {
			// One-to-one chats get the shown name, which is the contact id when no profile is
			// cached.
			ChatActivity.startOne2OneChat(activity, c.message.getContactId(), c.name);
		}
	}

	/** 一个会话：最后一条消息、显示的名字、头像和未读数 */
	private static class Conversation {
		Message message;
		String name;
		String image;
		int unread;
	}

	/**
	 * 没有缓存资料的好友：像好友列表一样向服务器查一次，缓存后重新加载
	 */
	private void lookUp(List<String> uuids) {
		// Drops ids already asked for. This edits the calling task's unknown list in place.
		uuids.removeAll(lookedUp);
		if (uuids.isEmpty()) {
			return;
		}
		// Ids are marked before the request. A reload during the request, or a user the server
		// does not return, therefore never causes a second request, and the reload cycle ends.
		lookedUp.addAll(uuids);
		AccountRequest.getUserList(activity, TextUtils.join(",", uuids), new AjaxCallback<UserInfoLstResponse>() {
			@Override
			public void callback(String url, UserInfoLstResponse object, AjaxStatus status) {
				// With no usable response nothing is reloaded; those ids stay marked and their
				// rows keep showing the raw id.
				if (object != null && object.user_list != null) {
					for (UserInfo userInfo : object.user_list) {
						ContactsView.setImUserInfo(userInfo);
					}
					dataChanged();
				}
			}
		});
	}

	private class LoadTask extends AsyncTask<Void, Void, List<Conversation>> {
		/**
		 * Filled in the background with contact ids that had no cached profile, and read in
		 * onPostExecute on the UI thread.
		 */
		private final List<String> unknown = new ArrayList<String>();

		@Override
		protected List<Conversation> doInBackground(Void... params) {
			XYREIMEngine engine = XYREIMEngine.getInstance();
			IMessageMgr msgMgr = engine.getMessageMgr();
			List<Conversation> list = new ArrayList<Conversation>();
			List<Message> messages = msgMgr.getConversationList();
			// A null list from the message manager gives an empty screen rather than an error.
			if (messages == null) {
				return list;
			}
			for (Message m : messages) {
				Conversation c = new Conversation();
				c.message = m;
				c.unread = msgMgr.getUnreadCountByID(m.getContactId());
				if (m.isGroupMsg()) {
					c.name = engine.getGroupChatMgr().getGroupName(m.getGroupID());
				} else {
					UserInfo userInfo = ContactsView.getImUserInfo(m.getContactId());
					if (userInfo != null) {
						// The nickname is preferred; an empty one falls back to the username.
						c.name = !TextUtils.isEmpty(userInfo.nickname) ? userInfo.nickname : userInfo.username;
						c.image = userInfo.image;
					} else {
						unknown.add(m.getContactId());
					}
				}
				// Any row still without a name shows its id: the group id for a nameless group, or
				// the contact id for an unknown contact.
				if (TextUtils.isEmpty(c.name)) {
					c.name = m.isGroupMsg() ? m.getGroupID() : m.getContactId();
				}
				list.add(c);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Conversation> result) {
			// Runs on the UI thread, so the adapter's list is only ever replaced there.
			adapter.setData(result);
			lookUp(unknown);
		}
	}

	private class ConversationAdapter extends BaseAdapter {

		private List<Conversation> data = new ArrayList<Conversation>();

		void setData(List<Conversation> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Conversation getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.im_chat_view_item, parent, false);
			}
			Conversation c = data.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.chat_view_item_icon);
			// Rows are recycled, so the avatar, the texts and the badge visibility are all set on
			// every call, which clears whatever the previous row left.
			if (!TextUtils.isEmpty(c.image)) {
				BitmapUtil.loadImage(new AQuery(icon), XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, c.image), imageOptions);
			} else {
				icon.setImageResource(R.drawable.default_user_pic);
			}
			((TextView) convertView.findViewById(R.id.chat_view_item_name)).setText(c.name);
			((EmojiconTextView) convertView.findViewById(R.id.chat_view_item_content)).setText(getAbstract(c.message));
			((TextView) convertView.findViewById(R.id.chat_view_item_time)).setText(formatTime(c.message.getCreateDataTime()));
			TextView unread = (TextView) convertView.findViewById(R.id.chat_view_item_unread);
			// The badge is hidden when the count is 0 or below.
			unread.setVisibility(c.unread > 0 ? View.VISIBLE : View.GONE);
			unread.setText(String.valueOf(c.unread));
			return convertView;
		}
	}

	/**
	 * Builds a short preview: the body for type 1, a bracketed label for types 2 to 5. Any other
	 * type is read as a CustomerMessage and shown with its content.
	 */
	private static String getAbstract(Message m) {
		switch (m.getMessageType()) {
		case 1:
			return ((TextMessage) m).getMessageBody();
		case 2:
			return "[图片]";
		case 3:
			return "[视频]";
		case 4:
			return "[语音]";
		case 5:
			return "[文件]";
		default:
			return "[自定义]：" + ((CustomerMessage) m).getContent();
		}
	}

	/**
	 * "yyyyMMddHHmmss"转成"MM-dd HH:mm"，格式不对时原样返回
	 */
	private static String formatTime(String time) {
		// Empty or null input gives an empty label.
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		try {
			// parse throws ParseException when the start of the string does not match the 14-digit
			// pattern, and the string is then shown as given.
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(
					new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
