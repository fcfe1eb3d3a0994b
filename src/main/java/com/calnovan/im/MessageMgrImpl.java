/*
 * Implements the SDK message manager by handing reads, counts, deletions and read/played marks to
 * IMDatabaseUtils, and by sending through the IXMPPEngine stub given to the constructor. Each
 * sender checks the recipient and the text, then calls mStub.sendMessage with a fixed numeric
 * type: 1 for text, 2 for photo, 3 for video, 4 for voice, 5 for file, or a caller type of 100 or
 * more for custom messages. downloadMessage fetches the attached file over HTTP into a
 * StorageManager path, and the static downloadingList stops the same id from downloading twice at
 * once. Progress, new-message and delivery events reach clients through static notify methods that
 * loop over XYREIMService.msgCallbacks. Listeners are registered with the engine stub and are not
 * kept in this class.
 */
package com.calnovan.im;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.calnovan.im.aidl.IMessageCallback;
import com.calnovan.im.aidl.IXMPPEngine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calnovan.im.database.IMDatabaseUtils;
import com.calnovan.im.httputils.HttpFileManager;
import com.calnovan.im.httputils.StorageManager;
import com.calnovan.imsdk.IMessageMgr;
import com.calnovan.imsdk.entity.CustomerMessage;
import com.calnovan.imsdk.entity.FileMessage;
import com.calnovan.imsdk.entity.Message;
import com.calnovan.imsdk.entity.PhotoMessage;
import com.calnovan.imsdk.entity.TextMessage;
import com.calnovan.imsdk.entity.VideoMessage;
import com.calnovan.imsdk.entity.VoiceMessage;
import com.calnovan.imsdk.exception.XYREIMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;

public class MessageMgrImpl implements IMessageMgr {
	private static final String TAG = "IMSDK";
	
	private Context mContext;
	/**
	 * Remote engine that every send and listener call goes through; its RemoteExceptions are
	 * caught inside this class and never reach callers.
	 */
	private IXMPPEngine mStub;
	static HashSet<MessageListener> mMessageListener = new HashSet<IMessageMgr.MessageListener>();
	protected MessageMgrImpl(Context cxt, IXMPPEngine stub) {
		mContext = cxt;
		mStub = stub;
	}

	/**
	 * Passes the fixed paging arguments 1 and -1; the paged overload below forwards the caller's
	 * values unchanged.
	 */
	@Override
	public ArrayList<Message> getConversationList() {
		return IMDatabaseUtils.getConverstaionList(mContext, 1, -1);
	}
	
	@Override
	public ArrayList<Message> getConversationList(int begin, int len) {
		return IMDatabaseUtils.getConverstaionList(mContext, begin, len);
	}
	
	@Override
	public ArrayList<Message> getAllConversation() {
		Log.v(TAG, "MessageMgrImpl get all messages ");
		return IMDatabaseUtils.getAllConverstaion(mContext, 1, -1);
	}
	
	@Override
	public ArrayList<Message> getAllConversation(int begin, int len) {
		Log.v(TAG, "MessageMgrImpl get all messages ");
		return IMDatabaseUtils.getAllConverstaion(mContext, begin, len);
	}

	@Override
	public int getUnreadCount() {
		return IMDatabaseUtils.getUnreadMessageCount(mContext);
	}
	
	@Override
	public int getUnreadCountByID(String ID) {
		return IMDatabaseUtils.getUnreadMessageCountByID(mContext, ID);
	}

	@Override
	public ArrayList<Message> getConverstaionByContactId(String contractId) {
		return IMDatabaseUtils.getConverstaionByContactId(mContext, contractId, 1, -1);
	}
	
	/**
	 * The same count query serves contacts and groups; the final false here and true in the group
	 * variant select which kind of id is counted.
	 */
	@Override
	public int getConverstaionCountByContactId(String contractId) {
		return IMDatabaseUtils.getConverstaionCountById(mContext, contractId, false);
	}
	
	@Override
	public ArrayList<Message> getConverstaionByContactId(String contractId, int begin, int len) {
		return IMDatabaseUtils.getConverstaionByContactId(mContext, contractId, begin, len);
	}
	
	@Override
	public ArrayList<Message> getConverstaionByGroupId(String groupId) {
		return IMDatabaseUtils.getConverstaionByGroupId(mContext, groupId, 1, -1);
	}
	
	@Override
	public int getConverstaionCountByGroupId(String groupId) {
		return IMDatabaseUtils.getConverstaionCountById(mContext, groupId, true);
	}
	
	@Override
	public ArrayList<Message> getConverstaionByGroupId(String groupId, int begin, int len) {
		return IMDatabaseUtils.getConverstaionByGroupId(mContext, groupId, begin, len);
	}
	
	/**
	 * Does nothing, with no exception, when the id fails the length check or no such message is
	 * stored; markMsgAsRead throws in the first case instead.
	 */
	@Override
	public void deleteMessage(String msgId) {
		if(IMUtils.assertParamater(msgId, EngineConfiguration.MESSAGE_ID_MAX_LEN, false, null, "Message Id")) {
			if(IMDatabaseUtils.getInstance().isMessageExist(msgId)) {
				IMDatabaseUtils.getInstance().deleteMessageByMessageId(msgId);
			}
		}
	}

	/**
	 * A contact id must be a valid UUID, otherwise nothing is deleted; groups use the same delete
	 * routine but a length check.
	 */
	@Override
	public void deleteChatConversation(String contactId) {
		if(IMUtils.isValidUUID(contactId)) {
			IMDatabaseUtils.getInstance().deleteMessageByConversation(contactId);
		}
	}
	
    @Override
    public void deleteGroupConversation(String groupId) {
    	if(IMUtils.assertParamater(groupId, EngineConfiguration.GROUP_ID_MAX_LEN, false, null, "Group Id")) {
    		IMDatabaseUtils.getInstance().deleteMessageByConversation(groupId);
    	}
    }
	
	@Override
	public ArrayList<Message> getAllUnreadedMessage() {
		return IMDatabaseUtils.getAllUnreadedMessage(mContext);
	}

	/**
	 * Unlike the mark and delete methods, the id is not validated before the lookup.
	 */
	@Override
	public Message getMessageByMessageId(String messageId) {
		
		return IMDatabaseUtils.getMessageByMessageId(mContext, messageId);
	}

	/**
	 * A bad id throws, but an unknown id that passes the check is silently ignored by the
	 * existence test below.
	 */
	@Override
	public void markMsgAsRead(String messageid)throws XYREIMException {
		if(!IMUtils.assertParamater(messageid, EngineConfiguration.MESSAGE_ID_MAX_LEN, false, null, "Message Id")) {
			throw new XYREIMException.ParameterLengthException("Message ID should not exceed 50");
		}
		if(IMDatabaseUtils.getInstance().isMessageExist(messageid)) {
			IMDatabaseUtils.getInstance().markMsgAsRead(messageid);
		}
	}
	
	@Override
	public void markMsgAsPlayed(String messageid)throws XYREIMException {
		if(!IMUtils.assertParamater(messageid, EngineConfiguration.MESSAGE_ID_MAX_LEN, false, null, "Message Id")) {
			throw new XYREIMException.ParameterLengthException("Message ID should not exceed 50");
		}
		if(IMDatabaseUtils.getInstance().isMessageExist(messageid)) {
			IMDatabaseUtils.getInstance().markMsgAsPlayed(messageid);
		}
	}

	/**
	 * The recipient is validated before the body, so a bad recipient together with an over-long
	 * body reports WrongReceiptIDException. One-to-one ids must be UUIDs; group ids only pass a
	 * length check.
	 */
	@Override
	public String sendTextMessage(String contactId, boolean isGroupMsg, String message)throws XYREIMException {
		
		if(!isGroupMsg) {
			if(!IMUtils.isValidUUID(contactId)) {
				throw new XYREIMException.WrongReceiptIDException();
			}
		} else {
			if(!IMUtils.assertParamater(contactId, EngineConfiguration.GROUP_ID_MAX_LEN, false, null, "Group Id")) {
				throw new XYREIMException.ParameterLengthException("Group ID should not exceed 13");
			}
		}
		
		//检查message内容
		if(!IMUtils.assertParamater(message, EngineConfiguration.MESSAGE_TEXT_MEG_MAX_LEN, false, null, "Message ")) {
			throw new XYREIMException.ParameterLengthException("Message should not exceed 5120");
		}
		
		// Stays null when the engine call throws RemoteException, so a null return covers both a
		// failed remote call and a null result from the engine.
		String msgID = null;
		try {
			msgID = mStub.sendMessage(contactId, isGroupMsg, 1, message, null, null);
		} catch (RemoteException e) {
		}
		return msgID;
	}

	@Override
	public String sendTextMessage(TextMessage msg)throws XYREIMException {
		return sendTextMessage(msg.getContactId(), msg.isGroupMsg(), msg.getMessageBody());
	}

	/**
	 * Only the recipient and description are checked; photoUrl goes unchecked as the fifth
	 * sendMessage argument, after desc as the fourth.
	 */
	@Override
	public String sendPhotoMessage(String contactId, boolean isGroupMsg,
			String photoUrl, String desc)throws XYREIMException {
		if(!isGroupMsg) {
			if(!IMUtils.isValidUUID(contactId)) {
				throw new XYREIMException.WrongReceiptIDException();
			}
		} else {
			if(!IMUtils.assertParamater(contactId, EngineConfiguration.GROUP_ID_MAX_LEN, false, null, "Group Id")) {
				throw new XYREIMException.ParameterLengthException("Group ID should not exceed 13");
			}
		}
		if(!IMUtils.assertParamater(desc, EngineConfiguration.MESSAGE_TEXT_MEG_MAX_LEN, true, null, "Desc")) {
			throw new XYREIMException.ParameterLengthException("Message should not exceed 5120");
		}
		String msgID = null;
		try {
			msgID = mStub.sendMessage(contactId, isGroupMsg, 2, desc, photoUrl, null);
		} catch (RemoteException e) {
		}
		return msgID;
	}

	@Override
	public String sendPhotoMessage(PhotoMessage photoMsg)throws XYREIMException {
		// The entity's local file path is what becomes photoUrl; the file, video and voice
		// overloads do the same.
		return sendPhotoMessage(photoMsg.getContactId(), photoMsg.isGroupMsg(), photoMsg.getFileLocalPath(), photoMsg.getFileDescription());
	}

	@Override
	public String sendFileMessage(String contactId, boolean isGroupMsg,
			String fileUrl, String desc)throws XYREIMException {
		if(!isGroupMsg) {
			if(!IMUtils.isValidUUID(contactId)) {
				throw new XYREIMException.WrongReceiptIDException();
			}
		} else {
			if(!IMUtils.assertParamater(contactId, EngineConfiguration.GROUP_ID_MAX_LEN, false, null, "Group Id")) {
				throw new XYREIMException.ParameterLengthException("Group ID should not exceed 13");
			}
		}
		
		if(!IMUtils.assertParamater(desc, EngineConfiguration.MESSAGE_TEXT_MEG_MAX_LEN, true, null, "Desc")) {
			throw new XYREIMException.ParameterLengthException("Message should not exceed 5120");
		}
		
		String msgID = null;
		try {
			msgID = mStub.sendMessage(contactId, isGroupMsg, 5, desc, fileUrl, null);
		} catch (RemoteException e) {
		}
		return msgID;
	}

	@Override
	public String sendFileMessage(FileMessage fileMsg)throws XYREIMException {
		return sendFileMessage(fileMsg.getContactId(), fileMsg.isGroupMsg(), fileMsg.getFileLocalPath(), fileMsg.getFileDescription());
	}

	@Override
	public String sendVideoMessage(String contactId, boolean isGroupMsg,
			String videoFileURL, String desc)throws XYREIMException {
		if(!isGroupMsg) {
			if(!IMUtils.isValidUUID(contactId)) {
				throw new XYREIMException.WrongReceiptIDException();
			}
		} else {
			if(!IMUtils.assertParamater(contactId, EngineConfiguration.GROUP_ID_MAX_LEN, false, null, "Group Id")) {
				throw new XYREIMException.ParameterLengthException("Group ID should not exceed 13");
			}
		}
		if(!IMUtils.assertParamater(desc, EngineConfiguration.MESSAGE_TEXT_MEG_MAX_LEN, true, null, "Desc")) {
			throw new XYREIMException.ParameterLengthException("Message should not exceed 5120");
		}
		String msgID = null;
		try {
			msgID = mStub.sendMessage(contactId, isGroupMsg, 3, desc, videoFileURL, null);
		} catch (RemoteException e) {
		}
		return msgID;
	}

	@Override
	public String sendVideoMessage(VideoMessage videoMsg)throws XYREIMException {
		return sendVideoMessage(videoMsg.getContactId(), videoMsg.isGroupMsg(), videoMsg.getFileLocalPath(), videoMsg.getFileDescription());
	}

	@Override
	public String sendVoiceMessage(String contactId, boolean isGroupMsg,
			String voiceFileUrl, String desc) throws XYREIMException{
		if(!isGroupMsg) {
			if(!IMUtils.isValidUUID(contactId)) {
				throw new XYREIMException.WrongReceiptIDException();
			}
		} else {
			if(!IMUtils.assertParamater(contactId, EngineConfiguration.GROUP_ID_MAX_LEN, false, null, "Group Id")) {
				throw new XYREIMException.ParameterLengthException("Group ID should not exceed 13");
			}
		}
				
		if(!IMUtils.assertParamater(desc, EngineConfiguration.MESSAGE_TEXT_MEG_MAX_LEN, true, null, "Desc")) {
			throw new XYREIMException.ParameterLengthException("Message should not exceed 5120");
		}		
		String msgID = null;
		try {
			msgID = mStub.sendMessage(contactId, isGroupMsg, 4, desc, voiceFileUrl, null);
		} catch (RemoteException e) {
		}
		return msgID;

	}

	@Override
	public String sendVoiceMessage(VoiceMessage voiceMsg)throws XYREIMException {
		return sendVoiceMessage(voiceMsg.getContactId(), voiceMsg.isGroupMsg(), voiceMsg.getFileLocalPath(), voiceMsg.getFileDescription());
	}

	/**
	 * Shared by all instances and holds ids whose download is in progress; every exit path of
	 * downloadMessage after the add must remove the id, or that message can never be downloaded
	 * again.
	 */
	static HashSet<String> downloadingList = new HashSet<String>();
	@Override
	public String sendCustomereMessage(String contactID, boolean isGroupMsg,
			int custom_msg_type, String content)throws XYREIMException {
		
		// Custom types below 100 are rejected; the built-in senders use 1 to 5.
		if(custom_msg_type < 100) {
			throw new XYREIMException.MessageTypeException(); 
		}
		
		if(!isGroupMsg) {
			if(!IMUtils.isValidUUID(contactID)) {
				throw new XYREIMException.WrongReceiptIDException();
			}
		} else {
			// An invalid group id returns null here rather than throwing ParameterLengthException
			// as the other senders do.
			if(!IMUtils.assertParamater(contactID, EngineConfiguration.GROUP_ID_MAX_LEN, false, null, "Group Id")) {
				return null;
			}
		}

		if(!IMUtils.assertParamater(content, EngineConfiguration.MESSAGE_TEXT_MEG_MAX_LEN, true, null, "Desc")) {
			throw new XYREIMException.ParameterLengthException("Message should not exceed 5120");
		}
		
		String msgID = null;
		try {
			// The custom content goes in the fifth slot, where the file senders put the URL, and
			// the fourth slot is null.
			msgID = mStub.sendMessage(contactID, isGroupMsg, custom_msg_type, null, content, null);
		} catch (RemoteException e) {
		}
		return msgID;
	}

	@Override
	public String sendCustomereMessage(CustomerMessage cusMsg)throws XYREIMException {
		return sendCustomereMessage(cusMsg.getContactId(), cusMsg.isGroupMsg(), cusMsg.getMessageType(), cusMsg.getContent());
	}
	
	@Override
	public void downloadMessage(FileMessage msg, boolean always)throws XYREIMException {
		downloadMessage(msg.getMessageId(), always);
	}
	
	@Override
	public void downloadMessage(final String msgid, boolean always)throws XYREIMException{
		// The connection check runs before the duplicate check, so an offline call throws even
		// when the id is already downloading.
		if(!IMUtils.assertConnection(null)) {
			throw new XYREIMException.NoConnectionException();
		}
		// A second request for an id already in flight returns at once and gets no progress of its
		// own; it sees the first request's notifications.
		if(downloadingList.contains(msgid)) {
			return;
		}
		downloadingList.add(msgid);
		Message msg = getMessageByMessageId(msgid);
		String msgtoken = IMDatabaseUtils.getInstance().getMessageContent(msgid);
		// Types 2 to 5 are the ones the photo, video, voice and file senders use. The stored
		// content is split on colons and its first field names the remote file, so "abc:xyz"
		// downloads "abc".
		if(msg == null || msg.getMessageType() < 2 || msg.getMessageType() > 5 ||
				msgtoken == null || msgtoken.split(":").length < 1) {
			downloadingList.remove(msgid);
			throw new XYREIMException.WrongFileMessageException();
		}
		StorageManager storageManager = StorageManager.getInstance();
		String [] fileinfo = msgtoken.split(":");
		// The second argument is true for outgoing messages and false for incoming ones, so each
		// direction resolves its own path.
		final File raw = storageManager.getFilesPath( fileinfo[0], msg.getIsIncoming() ? false : true);
		Log.d(TAG, "message file path " + raw.getAbsolutePath());
		// With always false an existing file counts as done: 100 is reported and nothing is
		// fetched. With always true the file is fetched again and overwritten.
		if(raw.exists() && always == false) {
			notifyMessageSyncStatus(msgid, 100);
			downloadingList.remove(msgid);
			return ;
		}
		HttpFileManager.downloadFileRaw(fileinfo[0], new AsyncHttpResponseHandler() {
			// Starts at -1 so the first progress callback is always reported, even at 0.
			int percent = -1;
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				EngineConfiguration.log("download message failed " + statusCode + "  " + error);
				// -1 is the failure value sent to callbacks; the id is released so a later call
				// can retry.
				notifyMessageSyncStatus(msgid, -1);
				downloadingList.remove(msgid);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				EngineConfiguration.log("download success ");
				FileOutputStream out = null;
				try {
					// The whole response body is written in one call, replacing any earlier
					// contents of the file.
					out = new FileOutputStream(raw);
					out.write(binaryData);
					out.flush();
					notifyMessageSyncStatus(msgid, 100);
				} catch (Exception e) {
					EngineConfiguration.log("write file failed: " + e);
					// The partial file is removed so a later call with always false does not take
					// it for a finished download at the exists check.
					raw.delete();
					notifyMessageSyncStatus(msgid, -1);
					return;
				} finally {
					// The finally block also runs after the return in the catch, so the id is
					// released whether or not the write succeeds.
					downloadingList.remove(msgid);
					try {
						if(out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// The real percentage is reported whenever it changes. For example, a jump from
				// 0 to 40 in one callback reports 40.
				int temp = bytesWritten * 100 / totalSize;
				if(temp != percent) {
					percent = temp;
					EngineConfiguration.log("download message *********** " + percent);
					notifyMessageSyncStatus(msgid, percent);
				}
			}
		});
	}

	@Override
	public void registerMessageListener(MessageListener l) {
		try {
			// The listener goes straight to the engine stub; if the remote call fails it is only
			// logged, and the caller is not told.
			mStub.registerMessageCallback(l);
		} catch (RemoteException e) {
			EngineConfiguration.log("Fatal error: registerMessageCallback failed");
			e.printStackTrace();
		}
	}
	
	@Override
	public void unregisterMessageListener(MessageListener l) {
		try {
			mStub.unregisterMessageCallback(l);
		} catch (RemoteException e) {
			EngineConfiguration.log("Fatal error: registerMessageCallback failed");
			e.printStackTrace();
		}
	}
	
	/**
	 * Each static notifier loops over the service's callback collection, and a RemoteException
	 * from one callback is printed while the loop goes on to the rest.
	 */
	static public void notifyMessageInsert(String msgid, boolean incoming) {
		for(IMessageCallback item : XYREIMService.msgCallbacks) {
			try {
				item.onNewMessage(msgid, incoming);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Passes the delivery status value through to every callback unchanged.
	 */
	static public void notifyMessageDeliveryStatusChange(String msgid, int deliverystatus) {
		for(IMessageCallback item : XYREIMService.msgCallbacks) {
			try {
				item.onMessageStatusChange(msgid, deliverystatus);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Values sent from downloadMessage are 0 to 100 for progress, 100 for a completed or already
	 * present file, and -1 for a failed download or write.
	 */
	static public void notifyMessageSyncStatus(String msgid, int percent) {
		for(IMessageCallback item : XYREIMService.msgCallbacks) {
			try {
				item.onMessageSyncProgress(msgid, percent);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
