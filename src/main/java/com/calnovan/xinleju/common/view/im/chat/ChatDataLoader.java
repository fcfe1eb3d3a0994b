/*
 * Loads one chat's messages from the IM engine's store on a background thread and hands them to
 * ChatActivity. doInBackground reads the paging start the activity keeps. On first use it computes
 * that start as the last PAGE_SIZE messages, and for a pull it moves it back one page. It then
 * fetches from that start, marks unread messages read, queues downloads for some types and, for
 * groups, collects member IDs. onPostExecute ends the list's refresh and passes the members,
 * entities and pull flag to onLoadFinished. The constructor casts its context, so it must be given
 * a ChatActivity.
 */
package com.calnovan.xinleju.common.view.im.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.imsdk.entity.Message;
import com.calnovan.imsdk.exception.XYREIMException;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatDataLoader extends AsyncTask<Boolean, Void, List<MessageEntity>> {
    private static final String TAG = ChatDataLoader.class.getSimpleName();

    /**
     * Messages per page: with 40 stored messages the first load starts at 24, and one pull moves
     * the start to 8.
     */
    public static final int PAGE_SIZE = 16;

    private ChatActivity activity;

    public ChatDataLoader(Context context) {
        this.activity = (ChatActivity) context;
    }

    public Set<String> getGroupMember() {
        return groupmembers;
    }

    /**
     * Filled only for group chats, from the member list fetched during doInBackground.
     */
    private Set<String> groupmembers = new HashSet<String>();

    /**
     * Set in doInBackground and read in onPostExecute to tell the activity whether this load was a
     * history pull.
     */
    private boolean isPull = false;

    @Override
    protected List<MessageEntity> doInBackground(Boolean... params) {

        List<Message> msgList = null;

        int start = activity.getDisplayPosition(); // 初始值，或者上一页的最后一项的位置
        // Integer.MIN_VALUE means no page start has been stored yet, so the start is derived from
        // the conversation's message count.
        if (start == Integer.MIN_VALUE) {
            int total;
            if (activity.person.isGroup()) {
                total = XYREIMEngine
                        .getInstance()
                        .getMessageMgr()
                        .getConverstaionCountByGroupId(
                                activity.person.getUserID());
            } else {
                total = XYREIMEngine
                        .getInstance()
                        .getMessageMgr()
                        .getConverstaionCountByContactId(
                                activity.person.getUserID());
            }

            // With fewer than PAGE_SIZE messages this start is negative, and it is stored and
            // passed to the query unchanged.
            start = total - PAGE_SIZE;
            activity.setDisplayPosition(start); // 分页起始位置
        }

        // With no argument this is a plain reload: the first-visible marker is cleared and the
        // start stays as it is.
        if (params == null || params.length < 1) { // 其他加载
            activity.listView.clearFirstVisibleMsgID();
            isPull = false;
        } else { // 拉取历史消息加载
            // A pull saves a start one page earlier, so the query below returns the older page
            // along with the messages already shown.
            if (params[0]) { // 拉取
                start -= PAGE_SIZE; // 每次拉取PAGE_SIZE条数据

                activity.setDisplayPosition(start); // 分页起始位置
                isPull = true;
            } else { // 刷新消息的时候
                activity.listView.clearFirstVisibleMsgID();
                isPull = false;
            }
        }

        if (activity.person.isGroup()) {
            try {
                msgList = XYREIMEngine
                        .getInstance()
                        .getMessageMgr()
                        .getConverstaionByGroupId(activity.person.getUserID(),
                                start, -1);

                List<Contact> list =
                        XYREIMEngine.getInstance().getGroupChatMgr()
                                .getAllGroupMembers(activity.person
                                        .getGroup().getGroupId());
                if (list != null) {
                    for (Contact c : list) {
                        groupmembers.add(c.getContactId());
                    }
                }
            } catch (Exception e) {
                DebugLog.e(TAG,
                        "-------------------------------------------------");
                DebugLog.e(TAG, "ChatDataLoader.loadInBackground occur error;!!!!!!");
                DebugLog.e(TAG, "engine = " + XYREIMEngine.getInstance());
                DebugLog.e(TAG,
                        "msgMgr = " + XYREIMEngine.getInstance().getMessageMgr());
                DebugLog.e(TAG,
                        "groupMgr = " + XYREIMEngine.getInstance().getGroupChatMgr());

                DebugLog.e(TAG,
                        "-------------------------------------------------");
                DebugLog.e(TAG, "", e);
            }

        } else {
            msgList = XYREIMEngine.getInstance().getMessageMgr()
                    .getConverstaionByContactId(activity.person.getUserID(),
                            start, -1);
        }
        List<MessageEntity> result = new ArrayList<>();
        if (msgList != null) {
            boolean hasUnread = false;
            MessageEntity entity;
            for (Message m : msgList) {
                entity = new MessageEntity(m);
                result.add(entity);
                // Each unread message is marked read in the store as it is converted, and a
                // marking failure is logged without stopping the loop.
                if (!m.isRead()) {
                    hasUnread = true;
                    try {
                        XYREIMEngine.getInstance().getMessageMgr().markMsgAsRead(m.getMessageId());
                    } catch (XYREIMException e) {
                        DebugLog.e(TAG, "", e);
                    }
                    // Message types 2 through 5 get a download request, carrying the message ID,
                    // posted to the activity's send handler.
                    if (m.getMessageType() > 1 && m.getMessageType() < 6) {
                        android.os.Message.obtain(activity.sendHandler, ChatBackgroudHandler.DOWNLOAD_FILE, m.getMessageId()).sendToTarget();
                    }
                }
            }

            // At most one chat_view_update broadcast is sent per load, however many messages were
            // unread.
            if (hasUnread) {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
                lbm.sendBroadcast(new Intent("chat_view_update"));
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<MessageEntity> result) {
        super.onPostExecute(result);

        // Runs on the main thread, so the refresh indicator is ended before the activity receives
        // the data.
        activity.listView.onRefreshComplete();

        activity.onLoadFinished(groupmembers, result, isPull);
    }
}
