/*
 * Reloads the open chat screen when a broadcast shows its conversation changed. A new-message
 * action reloads when the sender extra matches the conversation ID, or, in one-to-one chats, the
 * signed-in user. A delivery action reloads when the message looked up by its ID belongs to the
 * conversation contact. Every reload goes through asyncLoad(false).
 */
package com.calnovan.xinleju.common.view.im.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Message;

public class ChangeReceiver extends BroadcastReceiver {

    private ChatActivity activity;

    public ChangeReceiver(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("zbl", "ChatActivity.ChangeReceiver : " + intent);
        String curUID = activity.person.getUserID();
        if ("com.calnovan.im.newmessage".equals(intent.getAction())) {
            if (activity.person.isGroup()) {
                // Group chats compare the sender extra only against the group's own conversation
                // ID.
                if (curUID.equals(intent.getStringExtra("msgsenderid"))) {
                    activity.asyncLoad(false);
                }
            } else {
                String msgFrom = intent.getStringExtra("msgsenderid");
                // In one-to-one chats, a message from either the signed-in user or the peer
                // triggers a reload.
                if (XYREIMEngine.getInstance().getUserId().equals(msgFrom)
                        || curUID.equals(msgFrom)) {
                    activity.asyncLoad(false);
                }
            }

        } else if ("com.calnovan.im.delivery".equals(intent.getAction())) {
            String msgID = intent.getStringExtra("msgid");
            if (!TextUtils.isEmpty(msgID)) {
                Message m = XYREIMEngine.getInstance().getMessageMgr().getMessageByMessageId(msgID);
                // A null lookup result, such as for an ID not in the store, is skipped without a
                // reload.
                if (m != null && m.getContactId().equals(curUID)) {
                    activity.asyncLoad(false);
                }
            }
        }
    }
}
