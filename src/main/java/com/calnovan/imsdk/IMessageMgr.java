package com.calnovan.imsdk;

import com.calnovan.im.aidl.IMessageCallback;
import com.calnovan.imsdk.entity.CustomerMessage;
import com.calnovan.imsdk.entity.FileMessage;
import com.calnovan.imsdk.entity.Message;
import com.calnovan.imsdk.entity.PhotoMessage;
import com.calnovan.imsdk.entity.TextMessage;
import com.calnovan.imsdk.entity.VideoMessage;
import com.calnovan.imsdk.entity.VoiceMessage;
import com.calnovan.imsdk.exception.XYREIMException;

import java.util.ArrayList;

/**
 * 消息管理接口
 */
public interface IMessageMgr {

    /**
     * 消息监听: onNewMessage(msgid, incoming), onMessageStatusChange(msgid, status),
     * onMessageSyncProgress(msgid, percent).
     */
    abstract class MessageListener extends IMessageCallback.Stub {
    }

    ArrayList<Message> getConversationList();

    ArrayList<Message> getConversationList(int begin, int len);

    ArrayList<Message> getAllConversation();

    ArrayList<Message> getAllConversation(int begin, int len);

    int getUnreadCount();

    int getUnreadCountByID(String ID);

    ArrayList<Message> getConverstaionByContactId(String contractId);

    int getConverstaionCountByContactId(String contractId);

    ArrayList<Message> getConverstaionByContactId(String contractId, int begin, int len);

    ArrayList<Message> getConverstaionByGroupId(String groupId);

    int getConverstaionCountByGroupId(String groupId);

    ArrayList<Message> getConverstaionByGroupId(String groupId, int begin, int len);

    void deleteMessage(String msgId);

    void deleteChatConversation(String contactId);

    void deleteGroupConversation(String groupId);

    ArrayList<Message> getAllUnreadedMessage();

    Message getMessageByMessageId(String messageId);

    void markMsgAsRead(String messageid) throws XYREIMException;

    void markMsgAsPlayed(String messageid) throws XYREIMException;

    String sendTextMessage(String contactId, boolean isGroupMsg, String message) throws XYREIMException;

    String sendTextMessage(TextMessage msg) throws XYREIMException;

    String sendPhotoMessage(String contactId, boolean isGroupMsg, String photoUrl, String desc) throws XYREIMException;

    String sendPhotoMessage(PhotoMessage photoMsg) throws XYREIMException;

    String sendFileMessage(String contactId, boolean isGroupMsg, String fileUrl, String desc) throws XYREIMException;

    String sendFileMessage(FileMessage fileMsg) throws XYREIMException;

    String sendVideoMessage(String contactId, boolean isGroupMsg, String videoFileURL, String desc) throws XYREIMException;

    String sendVideoMessage(VideoMessage videoMsg) throws XYREIMException;

    String sendVoiceMessage(String contactId, boolean isGroupMsg, String voiceFileUrl, String desc) throws XYREIMException;

    String sendVoiceMessage(VoiceMessage voiceMsg) throws XYREIMException;

    String sendCustomereMessage(String contactID, boolean isGroupMsg, int custom_msg_type, String content)
            throws XYREIMException;

    String sendCustomereMessage(CustomerMessage cusMsg) throws XYREIMException;

    void downloadMessage(FileMessage msg, boolean always) throws XYREIMException;

    void downloadMessage(String msgid, boolean always) throws XYREIMException;

    void registerMessageListener(MessageListener l);

    void unregisterMessageListener(MessageListener l);
}
