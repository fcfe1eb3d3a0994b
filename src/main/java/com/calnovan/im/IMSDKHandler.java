/*
 * Runs IM SDK requests on a Looper-bound Handler. Each request arrives as an android.os.Message:
 * its what field selects a case, and its obj usually holds an ArrayList of positional parameters,
 * with an optional IRemoteCallCallback as the last element. Each case works through the static
 * XMPP connection in XYREIMService or through the GroupChat helpers. Most cases turn caught
 * exceptions into numeric result codes, update IMDatabaseUtils on success, and report through
 * onSuccess or onFailed. Login connects, registers the roster and presence listeners,
 * authenticates, and then queues a group query. Outgoing messages are stored with status 3, and a
 * delayed EVENT_WAIT_FOR_SERVER_ACK later clears their sending state; file attachments are
 * uploaded over HTTP before the message is sent.
 */
package com.calnovan.im;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.calnovan.im.aidl.IRemoteCallCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calnovan.im.database.IMDatabaseUtils;
import com.calnovan.im.httputils.FileUtil;
import com.calnovan.im.httputils.HttpFileManager;
import com.calnovan.im.httputils.StorageManager;
import com.calnovan.im.xmppstack.PacketCollector;
import com.calnovan.im.xmppstack.PacketListener;
import com.calnovan.im.xmppstack.Roster;
import com.calnovan.im.xmppstack.Roster.SubscriptionMode;
import com.calnovan.im.xmppstack.RosterEntry;
import com.calnovan.im.xmppstack.RosterListener;
import com.calnovan.im.xmppstack.SmackException;
import com.calnovan.im.xmppstack.SmackException.AuthException;
import com.calnovan.im.xmppstack.SmackException.NoResponseException;
import com.calnovan.im.xmppstack.SmackException.NotConnectedException;
import com.calnovan.im.xmppstack.SmackException.NotLoggedInException;
import com.calnovan.im.xmppstack.XMPPException;
import com.calnovan.im.xmppstack.XMPPException.XMPPErrorException;
import com.calnovan.im.xmppstack.filter.PacketFilter;
import com.calnovan.im.xmppstack.filter.PacketTypeFilter;
import com.calnovan.im.xmppstack.groupchat.GroupChat;
import com.calnovan.im.xmppstack.packet.Message;
import com.calnovan.im.xmppstack.packet.Packet;
import com.calnovan.im.xmppstack.packet.Presence;
import com.calnovan.im.xmppstack.packet.Presence.Type;
import com.calnovan.im.xmppstack.packet.RosterPacket.ItemStatus;
import com.calnovan.im.xmppstack.receipts.DeliveryReceipt;
import com.calnovan.im.xmppstack.receipts.DeliveryReceiptManager;
import com.calnovan.im.xmppstack.receipts.ReceiptReceivedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IMSDKHandler extends Handler {
	private final static String TAG = "IMSDK";
	/**
	 * Event codes are offsets from 100000, and each value selects one case in handleMessage.
	 * Callers must build msg.obj in the exact positional layout that its case reads, or the casts
	 * there throw.
	 */
	static final  int EVENT_INIT_CONNECTION = 100000;
	static final  int EVENT_LOGIN_REQUEST = EVENT_INIT_CONNECTION + 1;
	static final  int EVENT_LOGOUT_REQUEST = EVENT_INIT_CONNECTION + 2;
	static final  int EVENT_SENDMESSAGE_REQUEST = EVENT_INIT_CONNECTION + 3;
	static final  int EVENT_GET_ROSTER_REQUEST = EVENT_INIT_CONNECTION + 4;
	static final  int EVENT_INVIT_ROSTER_REQUEST = EVENT_INIT_CONNECTION + 5;
	static final  int EVENT_ANSWER_ROSTER_REQUEST = EVENT_INIT_CONNECTION + 6;
	static final  int EVENT_REMOVE_ROSTER_REQUEST = EVENT_INIT_CONNECTION + 7;
	static final  int EVENT_UPDATE_ROSTER_REQUEST = EVENT_INIT_CONNECTION + 8;
	static final  int EVENT_CREATE_GROUP_REQUEST = EVENT_INIT_CONNECTION + 9;
	static final  int EVENT_JOIN_GROUP_REQUEST = EVENT_INIT_CONNECTION + 10;
	static final  int EVENT_APPOVE_GROUP_REQUEST = EVENT_INIT_CONNECTION + 11;
	static final  int EVENT_DENY_GROUP_REQUEST = EVENT_INIT_CONNECTION + 12;
	static final  int EVENT_QUIT_GROUP_REQUEST = EVENT_INIT_CONNECTION + 13;
	static final  int EVENT_KICKOFF_GROUP_REQUEST = EVENT_INIT_CONNECTION + 14;
	static final  int EVENT_ABDICATE_GROUP_REQUEST = EVENT_INIT_CONNECTION + 15;
	static final  int EVENT_DELETE_GROUP_REQUEST = EVENT_INIT_CONNECTION + 16;
	static final  int EVENT_INVIT_GROUP_REQUEST = EVENT_INIT_CONNECTION + 17;
	static final  int EVENT_GET_GROUP_REQUEST = EVENT_INIT_CONNECTION + 18;
	static final  int EVENT_UPDATE_GROUP_REQUEST = EVENT_INIT_CONNECTION + 19;
	static final  int EVENT_CREAT_ACCOUNT_REQUEST = EVENT_INIT_CONNECTION + 20;
	static final  int EVENT_CHANGE_PASSWORD_REQUEST = EVENT_INIT_CONNECTION + 21;
	static final  int EVENT_WAIT_FOR_SERVER_ACK = EVENT_INIT_CONNECTION + 22;
	/**
	 * Holds outgoing messages that are waiting for their attachment upload, keyed by packet ID. An
	 * entry is put here before the upload starts and removed in the upload's onSuccess. The
	 * message is sent only if that removal finds it.
	 */
	HashMap<String, Message> mUploadMessageList = new HashMap<String, Message>();
	
	/**
	 * Delay in milliseconds, so 5 seconds, between sending a message and the
	 * EVENT_WAIT_FOR_SERVER_ACK that clears its sending status.
	 */
	private static final int MESSAGE_ACK_TIMEOUT = 5000;
	
	/**
	 * These listeners are kept in fields so that each later login can unregister the previous
	 * instance before adding a new one. Without this, every login would stack another listener on
	 * the connection.
	 */
	private RosterListener mRosterListener;
	private Roster mRoster ;
	private PacketListener mPresenceListener;

	/**
	 * Every case of handleMessage runs on the given looper's thread. Blocking network calls made
	 * here therefore hold that thread until they return or time out.
	 */
	public IMSDKHandler(Looper mainLooper) {
		super(mainLooper);
	}
	
	/**
	 * Posts EVENT_WAIT_FOR_SERVER_ACK with the packet ID as obj. It is posted unconditionally, so
	 * the timeout case runs for every sent message, even one whose receipt arrives first.
	 */
	private void waitServerAck(String packetid)
	{
		sendMessageDelayed(obtainMessage(EVENT_WAIT_FOR_SERVER_ACK, packetid), MESSAGE_ACK_TIMEOUT);
	}


	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case EVENT_INIT_CONNECTION: {
			// With auto receipts enabled, the connection answers incoming messages that request
			// receipts. The listener stores each received receipt as a row keyed by receiptId,
			// with 1 as the first argument where outgoing rows use 0.
			DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(XYREIMService.xmppConn);
			dm.enableAutoReceipts();
			
		    Log.d(TAG, "register receipt");
		    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
				
				@Override
				public void onReceiptReceived(String fromJid, String toJid, String receiptId,
						boolean ret, String time, String reason) {
					// Receipts whose bare sender JID ends in "@im.example" (a user) are stored with
					// status 5. All other receipts (the server's) are stored with status 4.
					boolean isUserAck = IMUtils.getBareJID(fromJid).endsWith("@im.example");
					Log.d(TAG, "=== save database ack ==");
					IMDatabaseUtils.getInstance().addMessage(1, fromJid, null, isUserAck?5:4, time,
							receiptId, 0, null, null, null);
				}
			});
		} 
			break;
		case EVENT_LOGIN_REQUEST: {
			int result = 0;
			String reason = "";
			// Parameter layout: app id, app secret, username, password, callback.
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;					
			final String appid = (String) para.get(0);
			String appsecurity = (String) para.get(1);			
			EngineConfiguration.setAppid(appid);
			EngineConfiguration.setAppsecurity(appsecurity);
			String username = (String) para.get(2);
			String password = (String) para.get(3);									
			Log.d(TAG, "login using id: " + username);
			// The session is saved before connecting. If login fails, it is overwritten with empty
			// strings further down.
			IMDatabaseUtils.getInstance().saveSession(username, password, appid, appsecurity);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(4);
			// If the connection is already authenticated as the same user, compared by the UUID
			// part of the full JID, success is reported without reconnecting. If it is
			// authenticated as a different user, it is disconnected so the new login starts on a
			// fresh connection.
			if (XYREIMService.xmppConn != null && XYREIMService.xmppConn.isConnected() && XYREIMService.xmppConn.isAuthenticated()) {
				String uuid = XYREIMService.xmppConn.getUser();
				if (IMUtils.getUUID(uuid).equals(username)) {
					Log.d(TAG, uuid + " already login");
					if(cb != null){
						try {
							cb.onSuccess("already login");
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					break;
				} else {
					try {
						XYREIMService.xmppConn.disconnect();
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}
				}
			} 
			try {						
				XYREIMService.xmppConn.connect();
				EngineConfiguration.log("xmpp connecting ...");
				// Both listeners are registered after connect but before login, so they are
				// already in place while login runs.
				registerRosterListener();
				registerPresenceListener();
				EngineConfiguration.log("rowan register listeners");
				XYREIMService.xmppConn.login(username, password);
			} catch (XMPPException e) {					
				// Result mapping: XMPPException gives 406, AuthException gives 401, any other
				// SmackException gives 408 and IOException gives 409. A result of 0 means success.
				result = 406;
				reason = "XMPP_ERROR_SERVER_NOT_SUPPORT:" + e;
			} catch (SmackException e) {
				if(e instanceof AuthException ){
					result = 401;
					reason = "Authen failed";
				} else {
					result = 408;
					reason = "Login failed";
				}
				
			} catch (IOException e) {
				result = 409;
				reason = "XMPP_ERROR_NETWORK_IO:"  
						+ e;
			}
			// The outer catch swallows RemoteException from the callback and anything thrown by
			// the token or database calls. Any such failure ends the case silently.
			try{
				if (result == 0) {
					// The HTTP file token is set from the bare JID and the password, so later
					// uploads can use it. The group refresh is queued as a separate message and
					// runs only after this case returns.
					HttpFileManager.setToken(IMUtils.getBareJID(XYREIMService.xmppConn.getUser()), password);
					sendEmptyMessage(EVENT_GET_GROUP_REQUEST);
					if(cb != null){
						cb.onSuccess("");
					}
				} else {
					// On failure, the session is cleared, the connection is disconnected, and
					// connection status is set to 1, all before the callback is told.
					IMDatabaseUtils.getInstance().saveSession("", "", "", "");
					try {
						XYREIMService.xmppConn.disconnect();
					} catch (NotConnectedException e) {}
					IMDatabaseUtils.getInstance().setConnectionStatus(1);					
					if(cb != null){
						cb.onFailed(result, reason);
					}
				}
			} catch (Exception e) {				
			}
		}
			break;
		case EVENT_SENDMESSAGE_REQUEST: {
			// para.get(0) is the outgoing Message packet.
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final Message msgpacket = (Message) para.get(0);
			String groupid = null;
			// A recipient ending in "@group.im.example" marks a group message, and its UUID part
			// becomes groupid. One-to-one messages keep groupid null.
			if(msgpacket.getTo().endsWith("@group.im.example"))
			{
				groupid = IMUtils.getUUID(msgpacket.getTo());
			}
			
			// upload file if necessary
			Log.d(TAG, "=== save database before upload file ==");
			Log.d(TAG, "message: " + msgpacket.toString());
			
			// The first row is stored with status 3. The extension token goes in the ninth
			// argument, which is the local path for attachments, and null goes in the eighth.
			IMDatabaseUtils.getInstance().addMessage(0, msgpacket.getTo(), msgpacket.getBody(), 
					3, IMUtils.getCurrentTimeString(), msgpacket.getPacketID(),
					msgpacket.getExtensionType(), null,
					msgpacket.getExtensionToken(), groupid);
			
			Log.d(TAG, "put id: " + msgpacket.getPacketID());
			// Extension types 2 to 5 with a non-null token are treated as attachments whose token
			// is a local file path. For example, type 3 with "/sdcard/a.mp3" takes the upload
			// path, while type 1 is sent directly.
			if (msgpacket.getExtensionType() > 1 && msgpacket.getExtensionType() < 6 && msgpacket.getExtensionToken() != null) {
				mUploadMessageList.put(msgpacket.getPacketID(), msgpacket);
				File uploadFile = new File(msgpacket.getExtensionToken());
				// The size limit is checked only when the path names an existing regular file; a
				// missing file goes straight to the upload call. The limit is 10485760 bytes (10
				// MiB). A 12 MiB file reports -1, gets status 6 and breaks out before uploading,
				// while a file of exactly 10485760 bytes proceeds.
				if(uploadFile.exists() && uploadFile.isFile())
				{
					// Integer division, so this logs whole MiB only; a 1.5 MiB file logs 1.
					Log.d(TAG, "file size " + uploadFile.length()/1024/1024);
					if(uploadFile.length() > 10485760L)
					{
						MessageMgrImpl.notifyMessageSyncStatus(msgpacket.getPacketID(), -1);
						IMDatabaseUtils.getInstance().changeMessageStatus(msgpacket.getPacketID(), 6);
						break;
					}
					IMDatabaseUtils.getInstance().changeMessageStatus(msgpacket.getPacketID(), 3);
				}
				// Copied into a final local so the anonymous upload callback can read it.
				final String uploadGroupid = groupid;
				HttpFileManager.uploadFileAsync(new File(msgpacket.getExtensionToken()), new AsyncHttpResponseHandler() {
					// percent starts at -1, so the first progress callback, even at 0%, always
					// differs from it and is reported.
					int percent = -1;

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						EngineConfiguration.log("on progress: bytesWritten " + bytesWritten);
						EngineConfiguration.log("on progress: totalSize " + totalSize);
						// The real percentage is reported whenever it changes. For example,
						// callbacks at 10%, 60% and 100% report 10, 60 and 100.
						int temp = bytesWritten*100/totalSize;
						// Reporting only on change keeps listeners from receiving the same
						// percentage many times.
						if(temp != percent)
						{
							percent = temp;
							MessageMgrImpl.notifyMessageSyncStatus(msgpacket.getPacketID(), percent);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
						// An upload failure is reported as progress -1 with status 6, the same as
						// the oversize case.
						MessageMgrImpl.notifyMessageSyncStatus(msgpacket.getPacketID(), -1);
						IMDatabaseUtils.getInstance().changeMessageStatus(msgpacket.getPacketID(), 6);
					}


					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						String fileSize= "";
						String mediaDuration = "";
						String fid = null;
						String rawfilename = "";
						try {
							// If parsing fails or "fid" is missing, fid stays null and the else
							// branch below marks the message failed. A missing "size" throws after
							// fid has already been assigned, so fid still counts.
							final JSONObject jsonobject = new JSONObject(content);
							fid = jsonobject.getString("fid");
							jsonobject.getLong("size");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						EngineConfiguration.log("status code: " + statusCode);
						if (!TextUtils.isEmpty(fid)) {
							// Commas in the fid become underscores to form the local file name;
							// for example, "3,01637037d6" becomes "3_01637037d6".
							final String filename = fid.replace(",", "_");
							
							try {
							StorageManager sm = StorageManager.getInstance();
							// Copies the source file into the storage directory under the
							// fid-derived name. That is the same name that goes first in the
							// extension string below.
							File outputfile = sm.getFilesPath(filename, false);
								File inputfile = new File(msgpacket.getExtensionToken());
								FileInputStream in = new FileInputStream(inputfile);
								FileOutputStream out = null;
								try {
									out = new FileOutputStream(outputfile);
									byte[] buf = new byte[1024];
									// fileSize is the string form of available(), taken before any
									// reading. rawfilename is set only after the copy loop
									// finishes, so a copy error leaves it empty and the message is
									// still sent.
									fileSize += in.available();
									int len;
									while ((len = in.read(buf)) > 0) {
									     out.write(buf, 0, len);
									}
									rawfilename = inputfile.getName();
								} finally {
									try {
										in.close();
									} finally {
										if (out != null) {
											out.close();
										}
									}
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							// Types 3 and 4 get a duration in seconds: milliseconds from FileUtil
							// divided by 1000 with truncation, so 65400 becomes "65". Any
							// exception leaves the duration empty.
							if(msgpacket.getExtensionType() == 3 || msgpacket.getExtensionType() == 4)
							{
								try{
									int milsec = FileUtil.getFileDuartion(msgpacket.getExtensionToken());
									mediaDuration += milsec / 1000;
									} catch(Exception e) {};
							}
							
							// Removing the entry returns the queued packet. If no entry is found,
							// nothing is sent.
							final Message msg = mUploadMessageList.remove(msgpacket.getPacketID());
							if (msg != null) {
								// The extension becomes "filename:rawname:size:duration", for
								// example "3_0163:voice.amr:20480:65". An image has no duration,
								// so it ends with a colon, as in "3_0163:photo.jpg:5120:".
								msg.setExtension(filename + ":" + rawfilename + ":" + fileSize + ":"+mediaDuration);
								String localtime = IMUtils.getCurrentTimeString();
								Log.d(TAG, "=== save database after upload successfully ==");
								Log.d(TAG, "message: " + msg.toString());
								// The same packet ID is stored again, now with the extension token
								// in the eighth argument and null in the ninth, the reverse of the
								// row written before the upload.
								IMDatabaseUtils.getInstance().addMessage(0, msg.getTo(), msg.getBody(), 
										3, localtime, msg.getPacketID(),
										msg.getExtensionType(), msg.getExtensionToken(),
										null, uploadGroupid);
								// The timeout is scheduled before sendPacket. If sending throws
								// NotConnectedException, status is set to 6, but the timeout still
								// fires later.
								waitServerAck(msg.getPacketID());
								try {
									XYREIMService.xmppConn.sendPacket(msg);
								} catch (NotConnectedException e) {
									IMDatabaseUtils.getInstance().changeMessageStatus(msg.getPacketID(), 6);
									e.printStackTrace();
								}
							}
							EngineConfiguration.log("content: " + content);
						} else {
							MessageMgrImpl.notifyMessageSyncStatus(msgpacket.getPacketID(), -1);
							IMDatabaseUtils.getInstance().changeMessageStatus(msgpacket.getPacketID(), 6);
						}
					}
				});
				// The case ends here; the upload result arrives later through the callback above.
				break;
			} 
			else {
				Log.d(TAG, "=== save database before send normal msg ==");
				Log.d(TAG, "message: " + msgpacket.toString());
				// Send normal message
				String localtime = IMUtils.getCurrentTimeString();
				// Non-attachment messages are stored with the extension token in the eighth
				// position, matching the row written after an upload.
				IMDatabaseUtils.getInstance().addMessage(0, msgpacket.getTo(), msgpacket.getBody(), 
						3, localtime, msgpacket.getPacketID(),
						msgpacket.getExtensionType(), msgpacket.getExtensionToken(),
						null, groupid);
				waitServerAck(msgpacket.getPacketID());
				try {
					XYREIMService.xmppConn.sendPacket(msgpacket);
				} catch (NotConnectedException e) {
					IMDatabaseUtils.getInstance().changeMessageStatus(msgpacket.getPacketID(), 6);
				}
			}
		} 
			break;
		case EVENT_GET_ROSTER_REQUEST: {
			// The returned roster object is not used here.
			XYREIMService.xmppConn.getRoster();
			break;
		}
		case EVENT_INVIT_ROSTER_REQUEST: {
			// Parameter layout: index 0 is the jid, index 2 the status text, index 3 the callback;
			// index 1 is not read.
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String jid = (String) para.get(0);
			String message = (String) para.get(2);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(3);
			String reason = "";
			int result = 0;
			Presence invit = new Presence(Type.subscribe);
			invit.setStatus(message);
			invit.setTo(jid);
			// The packet ID is captured before sending. The filter then matches only a Message
			// whose urn:xmpp:receipts "received" extension has this subscribe presence's ID.
			final String iid = invit.getPacketID();
			PacketFilter packetFilter = new PacketFilter() {					
				@Override
				public boolean accept(Packet packet) {
					if(packet instanceof Message)
					{
						DeliveryReceipt dr = (DeliveryReceipt) packet.getExtension("received", "urn:xmpp:receipts");
						if(dr != null && dr.getId().equals(iid))
							return true;
					}
					return false;
				}
			};
			// The collector is created before sendPacket, so a reply that arrives right after
			// sending is not missed. nextResultOrThrow blocks this thread until a match arrives,
			// or throws NoResponseException (405).
			PacketCollector packetCollector = XYREIMService.xmppConn.createPacketCollector(packetFilter);
			try {
				XYREIMService.xmppConn.sendPacket(invit);
				Packet ret = packetCollector.nextResultOrThrow();
				DeliveryReceipt dr = (DeliveryReceipt) ret.getExtension("received", "urn:xmpp:receipts");
				// A receipt that carries an error code gives 413 "Not found". This check applies
				// only when a callback is present.
				if(cb != null && dr.getErrorcode() != null)
				{
					result = 413;
					reason = "Not found";
				}
			} catch (NotConnectedException e) {
				result = 407;
				reason = "Not connected";
			} catch (NoResponseException e) {
				result = 405;
				reason = "No response";
			} catch (XMPPErrorException e) {
				result = 406;
				reason = "Not supported";
			}
			if(cb != null )
			{
				if(result == 0)
				{
					try {
						cb.onSuccess("");
					} catch (RemoteException e) {
					}
				}
				else
				{
					try {
						cb.onFailed(result, reason);
					} catch (RemoteException e) {
					}
				}
			}
		} 
			break;
		case EVENT_ANSWER_ROSTER_REQUEST: {
			int ret = 0;
			String reason = "";
			// Parameter layout: jid, accept flag, status text, callback. The flag chooses between
			// a subscribed and an unsubscribed presence.
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String jid = (String) para.get(0);
			boolean yesorno = (Boolean) para.get(1);
			String message = (String) para.get(2);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(3);
			Presence invit = new Presence(yesorno ? Type.subscribed : Type.unsubscribed);
			invit.setStatus(message);
			invit.setTo(jid);
			try {
				XYREIMService.xmppConn.sendPacket(invit);
			} catch (NotConnectedException e) {
				ret = 407;
				reason = e.toString();
			}
			try{
				if(ret == 0)
				{
					// The stored buddy request is removed only after the reply presence has been
					// sent, passing along the accept flag.
					IMDatabaseUtils.getInstance().removeBuddyRequest(jid, yesorno);
					if(cb != null){
						cb.onSuccess(jid);
					}
				}
				else
				{
					if(cb != null){
						cb.onFailed(ret, reason);
					}
				}
			} catch (Exception e) {}
		}
			break;
		case EVENT_REMOVE_ROSTER_REQUEST: {
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String jid = (String) para.get(0);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(1);
			int ret = 0;
			String reason = "";
			Log.d(TAG, "EVENT_REMOVE_ROSTER_REQUEST: " + jid);
			// A jid with no roster entry is not an error: ret stays 0 and the callback gets
			// success.
			Roster roster = XYREIMService.xmppConn.getRoster();
			RosterEntry entry = roster.getEntry(jid);
			Log.d(TAG, "entry: " + entry);
			if (entry != null) {
				try {
					roster.removeEntry(entry);
				} catch (NotLoggedInException e) {
					ret = 407;
					reason = e.toString();
				} catch (XMPPErrorException e) {
					// Mapping: XMPPErrorException gives 404 with its condition as the reason,
					// NoResponseException gives 405, and NotLoggedInException or
					// NotConnectedException gives 407.
					ret = 404;
					reason = e.getXMPPError().getCondition();
				} catch (NoResponseException e) {
					ret = 405;
					reason = e.toString();
				} catch (NotConnectedException e) {
					ret = 407;
					reason = e.toString();
				}
			}
			try {
				if(ret == 0)
				{
					if(cb != null){
						cb.onSuccess(jid);
					}
				}
				else
				{
					if(cb != null){
						cb.onFailed(ret, reason);
					}
				}
			} catch (Exception e) {}
		}
			break;
		case EVENT_UPDATE_ROSTER_REQUEST: {
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String jid = (String) para.get(0);
			final String nick = (String) para.get(1);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(2);
			Roster roster = XYREIMService.xmppConn.getRoster();
			RosterEntry entry = roster.getEntry(jid);
			// An unknown contact gives 413. A NotConnectedException from setName gives 407 and
			// breaks before onSuccess.
			if(entry == null)
			{
				if(cb != null){
					try {
						cb.onFailed(413, "Contact no found");
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
				}
			}
			else
			{
				try {
					entry.setName(nick);
				} catch (NotConnectedException e) {
					if(cb != null){
						try {
							cb.onFailed(407, "No connection");
						} catch (RemoteException e1) {
							e1.printStackTrace();
						}
					}
					break;
				}
				if(cb != null){
					try {
						cb.onSuccess(jid);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
			}
		} 
			break;
		case EVENT_CREATE_GROUP_REQUEST: {
			// Parameter layout: name, description, isPublic, isApproval, maxMember, callback. The
			// flags and the member limit are unboxed, so a null in any of them throws.
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String groupname = (String) para.get(0);
			String description = (String) para.get(1);
			boolean isPublic = (Boolean)para.get(2);
			boolean isApproval = (Boolean)para.get(3);
			int maxMember = (Integer)para.get(4);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(5);
			int ret = 0;
			String groupid = "";
			String reason = "";
			try {
				groupid = GroupChat.createGroup(XYREIMService.xmppConn, groupname, description,
						isPublic, isApproval, maxMember);
			} catch (XMPPErrorException e) {
				ret = 404;
				reason = e.getXMPPError().getCondition();
			} catch (NoResponseException e) {
				ret = 405;
				reason = e.toString();
			} catch (NotConnectedException e) {
				ret = 407;
				reason = e.toString();
			}
			try {
				if(ret == 0)
				{
					// On success, the group row stores each flag as "1" or "0", and the current
					// bare user is added as its "owner".
					IMDatabaseUtils.getInstance().addGroup(groupid, groupname, description, IMUtils.getCurrentTimeString(), isPublic?"1":"0", isApproval?"1":"0", maxMember);
					IMDatabaseUtils.getInstance().addGroupMember(groupid, XYREIMService.getBareUserID(), "", "owner");
					if(cb != null){
						cb.onSuccess(groupid);
					}
				}
				else
				{
					if(cb != null){
						cb.onFailed(ret, reason);
					}
				}
			} catch (Exception e) {}
		}
			break;
		case EVENT_JOIN_GROUP_REQUEST: {
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String groupid = (String) para.get(0);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(1);
			int ret = 0;
			String reason = "";
			try {
				// Joining only sends an application, so nothing is stored locally. Here
				// XMPPErrorException maps to 406, not the 404 used by the other group cases.
				GroupChat.applyGroup(XYREIMService.xmppConn, groupid);
			} catch (XMPPErrorException e1) {
				ret = 406;
				reason = e1.getXMPPError().getCondition();
			} catch (NoResponseException e1) {
				ret = 405;
				reason = "server no response";
			} catch (NotConnectedException e1) {
				ret = 407;
				reason = "no connection";
			}
			if(ret == 0)
			{
				if(cb != null){
					try {
						cb.onSuccess("");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
			}
			else
			{
				if(cb != null){
					try {
						cb.onFailed(ret, reason);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
			break;
		case EVENT_APPOVE_GROUP_REQUEST: {
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String groupid = (String) para.get(0);
			String userid = (String) para.get(1);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(2);
			int ret = 0;
			String reason = "";
			try {
				GroupChat.approveGroup(XYREIMService.xmppConn, groupid, userid);
			} catch (XMPPErrorException e) {
				ret = 404;
				reason = e.getXMPPError().getCondition();
			} catch (NoResponseException e) {
				ret = 405;
				reason = e.toString();
			} catch (NotConnectedException e) {
				ret = 407;
				reason = e.toString();
			}
			try {
				if(ret == 0)
				{
					// The refresh is queued with no obj, so it reports to no callback.
					sendEmptyMessage(EVENT_GET_GROUP_REQUEST);
					if(cb != null){
						cb.onSuccess(groupid);
					}
				}
				else
				{
					if(cb != null){
						cb.onFailed(ret, reason);
					}
				}
			} catch (Exception e) {}
		}
			break;
		case EVENT_DENY_GROUP_REQUEST: {
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String groupid = (String) para.get(0);
			String userid = (String) para.get(1);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(2);
			int ret = 0;
			String reason = "";
			try {
				GroupChat.denyGroup(XYREIMService.xmppConn, groupid, userid);
			} catch (XMPPErrorException e) {
				ret = 404;
				reason = e.getXMPPError().getCondition();
			} catch (NoResponseException e) {
				ret = 405;
				reason = e.toString();
			} catch (NotConnectedException e) {
				ret = 407;
				reason = e.toString();
			}
			try {
				if(ret == 0)
				{
					// Denying an application changes no local data.
					if(cb != null){
						cb.onSuccess(groupid);
					}
				}
				else
				{
					if(cb != null){
						cb.onFailed(ret, reason);
					}
				}
			} catch (Exception e) {}
		}
			break;
		case EVENT_QUIT_GROUP_REQUEST: {
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String groupid = (String) para.get(0);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(1);
			int ret = 0;
			String reason = "";
			try {
				GroupChat.quitGroup(XYREIMService.xmppConn, groupid);
			} catch (XMPPErrorException e) {
				ret = 404;
				reason = e.getXMPPError().getCondition();
			} catch (NoResponseException e) {
				ret = 405;
				reason = e.toString();
			} catch (NotConnectedException e) {
				ret = 407;
				reason = e.toString();
			}
			try {
				if(ret == 0)
				{
					// Leaving a group deletes both the group row and all of its member rows
					// locally.
					IMDatabaseUtils.getInstance().deleteGroup(groupid);
					IMDatabaseUtils.getInstance().deleteGroupAllMembers(groupid);
					if(cb != null){
						cb.onSuccess(groupid);
					}
				}
				else
				{
					if(cb != null){
						cb.onFailed(ret, reason);
					}
				}
			} catch (Exception e) {}
		}
			break;
		case EVENT_KICKOFF_GROUP_REQUEST: {
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String groupid = (String) para.get(0);
			String userid = (String) para.get(1);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(2);
			int ret = 0;
			String reason = "";
			try {
				GroupChat.kickoffGroup(XYREIMService.xmppConn, groupid, userid);
			} catch (XMPPErrorException e) {
				ret = 404;
				reason = e.getXMPPError().getCondition();
			} catch (NoResponseException e) {
				ret = 405;
				reason = e.toString();
			} catch (NotConnectedException e) {
				ret = 407;
				reason = e.toString();
			}
			try {
				if(ret == 0)
				{
					// Kicking a user removes only that user's member row.
					IMDatabaseUtils.getInstance().deleteGroupMember(groupid, userid);
					if(cb != null){
						cb.onSuccess(groupid);
					}
				}
				else
				{
					if(cb != null){
						cb.onFailed(ret, reason);
					}
				}
			} catch (Exception e) {}
		}
			break;
		case EVENT_ABDICATE_GROUP_REQUEST: {
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String groupid = (String) para.get(0);
			String userid = (String) para.get(1);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(2);
			int ret = 0;
			String reason = "";
			try {
				GroupChat.abdicateGroup(XYREIMService.xmppConn, groupid, userid);
			} catch (XMPPErrorException e) {
				ret = 404;
				reason = e.getXMPPError().getCondition();
			} catch (NoResponseException e) {
				ret = 405;
				reason = e.toString();
			} catch (NotConnectedException e) {
				ret = 407;
				reason = e.toString();
			}
			try {
				if(ret == 0)
				{
					// After abdicating, the groups are re-queried so that local ownership data is
					// refreshed.
					sendEmptyMessage(EVENT_GET_GROUP_REQUEST);
					if(cb != null){
						cb.onSuccess(groupid);
					}
				}
				else
				{
					if(cb != null){
						cb.onFailed(ret, reason);
					}
				}
			} catch (Exception e) {}
		}
			break;
		case EVENT_DELETE_GROUP_REQUEST: {
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String groupid = (String) para.get(0);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(1);
			int ret = 0;
			String reason = "";
			try {
				GroupChat.deleteGroup(XYREIMService.xmppConn, groupid);
			} catch (XMPPErrorException e) {
				ret = 404;
				reason = e.getXMPPError().getCondition();
			} catch (NoResponseException e) {
				ret = 405;
				reason = e.toString();
			} catch (NotConnectedException e) {
				ret = 407;
				reason = e.toString();
			}
			try {
				if(ret == 0)
				{
					IMDatabaseUtils.getInstance().deleteGroup(groupid);
					IMDatabaseUtils.getInstance().deleteGroupAllMembers(groupid);
					if(cb != null){
						cb.onSuccess(groupid);
					}
				}
				else
				{
					if(cb != null){
						cb.onFailed(ret, reason);
					}
				}
			} catch (Exception e) {}
		}
			break;
		case EVENT_INVIT_GROUP_REQUEST: {
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String groupid = (String) para.get(0);
			ArrayList<String> userid = (ArrayList<String>) para.get(1);
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(2);
			int ret = 0;
			String reason = "";
			try {
				// The list is copied into an array because inviteUsers takes a String array.
				String[] useridarray = new String[userid.size()];
				useridarray = userid.toArray(useridarray);
				GroupChat.inviteUsers(XYREIMService.xmppConn, groupid, useridarray);
			} catch (XMPPErrorException e) {
				ret = 404;
				reason = e.getXMPPError().getCondition();
			} catch (NoResponseException e) {
				ret = 405;
				reason = e.toString();
			} catch (NotConnectedException e) {
				ret = 407;
				reason = e.toString();
			}
			try {
				if(ret == 0)
				{
					sendEmptyMessage(EVENT_GET_GROUP_REQUEST);
					if(cb != null){
						cb.onSuccess(groupid);
					}
				}
				else
				{
					if(cb != null){
						cb.onFailed(ret, reason);
					}
				}
			} catch (Exception e) {}
		}
			break;
		case EVENT_GET_GROUP_REQUEST: {
			// obj is null when this case is queued internally with sendEmptyMessage, so the
			// callback is optional and read only from the first element.
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			IRemoteCallCallback cb = null;
			int ret = 0;
			String reason = "";
			if(para != null && para.size()>0)
				cb = (IRemoteCallCallback) para.get(0);
			try {
				Log.d("kvt", "get group request");
				GroupChat.queryGroup(XYREIMService.xmppConn);
			} catch (XMPPErrorException e) {
				ret = 404;
				reason = e.getXMPPError().getCondition();
			} catch (NoResponseException e) {
				ret = 405;
				reason = e.toString();
			} catch (NotConnectedException e) {
				ret = 407;
				reason = e.toString();
			}
			try {
				if(ret == 0)
				{
					if(cb !=null)
						cb.onSuccess("finish");
				}
				else
				{
					if(cb != null){
						cb.onFailed(ret, reason);
					}
				}
			} catch (Exception e) {}
		}
			break;
		case EVENT_UPDATE_GROUP_REQUEST: {
			ArrayList<Object> para = (ArrayList<Object>) msg.obj;
			final String groupid = (String) para.get(0);
			final String groupname = (String) para.get(1);
			String description = (String) para.get(2);
			// The flags are parsed from toString(), so a Boolean or the String "true" both work
			// and anything else becomes false. maxMember must parse as an int; for example, "12"
			// becomes 12, and "abc" throws NumberFormatException.
			boolean isPublic = Boolean.parseBoolean(para.get(3).toString());
			boolean isApproval = Boolean.parseBoolean(para.get(4).toString());
			int maxMember = Integer.parseInt(para.get(5).toString());
			IRemoteCallCallback cb = (IRemoteCallCallback) para.get(6);
			int ret = 0;
			String reason = "";
			try {
				GroupChat.updateGroup(XYREIMService.xmppConn, groupid, groupname,
						description,
						isPublic, isApproval,
								maxMember);
			} catch (XMPPErrorException e) {
				ret = 404;
				reason = e.getXMPPError().getCondition();
			} catch (NoResponseException e) {
				ret = 405;
				reason = e.toString();
			} catch (NotConnectedException e) {
				ret = 407;
				reason = e.toString();
			}
			try {
				if(ret == 0)
				{
					// After an update, the same addGroup and addGroupMember calls as in creation
					// run, recording the current user as "owner" again.
					IMDatabaseUtils.getInstance().addGroup(groupid, groupname, description, IMUtils.getCurrentTimeString(), isPublic?"1":"0", isApproval?"1":"0", maxMember);
					IMDatabaseUtils.getInstance().addGroupMember(groupid, XYREIMService.getBareUserID(), "", "owner");
					if(cb != null){
						cb.onSuccess(groupid);
					}
				}
				else
				{
					if(cb != null){
						cb.onFailed(ret, reason);
					}
				}
			} catch (Exception e) {}
		}
			break;
		
		case EVENT_WAIT_FOR_SERVER_ACK:{
			String pid = (String) msg.obj;
			// Runs MESSAGE_ACK_TIMEOUT after waitServerAck and clears the sending status for that
			// packet ID.
			IMDatabaseUtils.getInstance().clearSendingStatus(pid);
		}
			break;
		
		
		default:
			break;
		}
	}
	
	private void registerRosterListener() {
		mRoster = XYREIMService.xmppConn.getRoster();
		// In manual mode, incoming subscribe requests are not accepted automatically; the presence
		// listener stores them as buddy requests instead.
		mRoster.setSubscriptionMode(SubscriptionMode.manual);
		if (mRosterListener != null) {
			mRoster.removeRosterListener(mRosterListener);
		}
		// All four callbacks are empty, so this listener does nothing when roster events arrive.
		mRosterListener = new RosterListener() {
			@Override
			public void entriesAdded(Collection<String> arg0) {
			}

			@Override
			public void entriesDeleted(Collection<String> arg0) {
			}

			@Override
			public void entriesUpdated(Collection<String> arg0) {
			}

			@Override
			public void presenceChanged(Presence arg0) {
			}
			
		};
		mRoster.addRosterListener(mRosterListener);
	}
	
	private void registerPresenceListener(){
		EngineConfiguration.log("registerPresenceListener()");
		if(mPresenceListener != null)
			XYREIMService.xmppConn.removePacketListener(mPresenceListener);
		
		mPresenceListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				EngineConfiguration.log("processPacket() Presence.class packet = " + packet);
				try {
					Presence p = (Presence) packet;
					// Presences from the user's own bare JID are ignored. A subscribe presence is
					// stored as a pending request with its status text, subscribed and
					// unsubscribed remove the stored request with the matching flag, and all other
					// types are ignored.
					if(!IMUtils.getBareJID(p.getFrom()).equals(XYREIMService.getBareUserID())){
					IMDatabaseUtils dbu = IMDatabaseUtils.getInstance();
					switch (p.getType()) {
					case subscribe:
						dbu.addBuddyRequest(p.getFrom(), null, ItemStatus.SUBSCRIPTION_PENDING_IN.toString(),p.getStatus());
						break;
					case subscribed:
						dbu.removeBuddyRequest(p.getFrom(), true);
						break;
					case unsubscribed:
						dbu.removeBuddyRequest(p.getFrom(), false);
						break;
					default:
						break;
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// PacketTypeFilter passes only Presence packets, so the cast inside processPacket holds.
		XYREIMService.xmppConn.addPacketListener(mPresenceListener, new PacketTypeFilter(Presence.class));
	}
	
}
