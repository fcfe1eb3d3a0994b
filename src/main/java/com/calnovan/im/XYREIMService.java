/*
 * Runs the instant-messaging engine as an Android bound service, where onCreate builds one XMPP
 * TCP connection and a single worker thread, and every client of onBind receives the same
 * IXMPPEngine stub. Most stub calls only pack their arguments into an ArrayList and post them to
 * mHandler, an IMSDKHandler on that worker, so the XMPP work runs one request at a time off the
 * binder threads; sendMessage also writes a local row first and returns the packet ID at once.
 * Incoming chat packets pass through a packet listener that stores them via IMDatabaseUtils and
 * fetches any thumbnail over HTTP. The connection, handler and callback lists are static and
 * shared across the package, and a network broadcast receiver restores the session when the
 * network returns and the stored connection status is 1, the value isInternetAvailable writes when
 * a request finds no network.
 */
package com.calnovan.im;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.calnovan.im.aidl.IConnectionCallback;
import com.calnovan.im.aidl.IMessageCallback;
import com.calnovan.im.aidl.IRemoteCallCallback;
import com.calnovan.im.aidl.IXMPPEngine;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calnovan.im.database.IMDatabaseHelper;
import com.calnovan.im.database.IMDatabaseUtils;
import com.calnovan.im.httputils.HttpFileManager;
import com.calnovan.im.httputils.StorageManager;
import com.calnovan.im.xmppstack.AccountManager;
import com.calnovan.im.xmppstack.ConnectionConfiguration;
import com.calnovan.im.xmppstack.DatabaseRosterStore;
import com.calnovan.im.xmppstack.PacketListener;
import com.calnovan.im.xmppstack.ReconnectionManager;
import com.calnovan.im.xmppstack.SmackException;
import com.calnovan.im.xmppstack.XMPPConnection;
import com.calnovan.im.xmppstack.XMPPException;
import com.calnovan.im.xmppstack.XMPPTCPConnection;
import com.calnovan.im.xmppstack.filter.PacketTypeFilter;
import com.calnovan.im.xmppstack.groupchat.GroupChatManager;
import com.calnovan.im.xmppstack.packet.Message;
import com.calnovan.im.xmppstack.packet.Packet;
import com.calnovan.im.xmppstack.packet.XMPPError;
import com.calnovan.im.xmppstack.receipts.DeliveryReceipt;
import com.calnovan.im.xmppstack.receipts.DeliveryReceiptRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;

public class XYREIMService extends Service {
	private static final String TAG = "IMSDK";
	/**
	 * Static and package-visible so static helpers such as getUserID can read it; onDestroy sets
	 * it to null before disconnecting, so every reader has to handle null.
	 */
	static XMPPConnection xmppConn;
	/**
	 * Static so the static updateGroup can post without a service instance; it is assigned in
	 * onCreate, and posting before that has no target handler.
	 */
	static Handler mHandler;
	/**
	 * Built once in onCreate by createIMStub and handed unchanged to every binder client.
	 */
	private IXMPPEngine.Stub mIMStub;
	/**
	 * Single looper thread, so requests posted to mHandler run on it one at a time in posting
	 * order.
	 */
	private HandlerThread mSdkWorker;
	private NetworkChangeReceiver mNetworkChangeReceiver = new NetworkChangeReceiver();
	private PacketListener mPacketListener;
	
	private IMDatabaseUtils mDB;
	
	/**
	 * Message callbacks kept in registration order; being an ArrayList, registering the same
	 * callback twice keeps both entries, and remove drops only the first one.
	 */
	static ArrayList<IMessageCallback> msgCallbacks = new ArrayList<IMessageCallback>();
	/**
	 * A set, so registering the same connection callback twice keeps a single entry.
	 */
	static HashSet<IConnectionCallback> connectionCallbacks = new HashSet<IConnectionCallback>();

    /**
     * Returns the full user string of the live connection, or null once onDestroy has cleared the
     * connection.
     */
    public static String getUserID() {
        return xmppConn == null ? null : xmppConn.getUser();
    }

    /**
     * Reads the user stored by IMDatabaseUtils rather than asking the connection, so it can answer
     * while offline; it needs IMDatabaseUtils.init from onCreate to have run.
     */
    public static String getBareUserID() {
        return IMDatabaseUtils.getInstance().getCurrentUser();
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Every binding gets the same stub instance that onCreate created.
		return mIMStub;
	}
	
	@Override
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
	}

	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "UCF IM Service create!");
		// must call the init, in order to get a valid context!
		BroadCastManager.init(getApplicationContext());

        // Started first because getLooper, used for the handler below, returns a looper only for a
        // started thread.
        mSdkWorker = new HandlerThread("sdk worker");
        mSdkWorker.start();

        // conf refers to the shared default configuration object, so setting the roster store here
        // changes it for every later user of defaultConf.
        ConnectionConfiguration conf = EngineConfiguration.defaultConf;
        conf.setRosterStore(new DatabaseRosterStore(this));
        // The connection is only constructed here; the init event queued below is handled later on
        // the worker.
        xmppConn = new XMPPTCPConnection(conf);
        xmppConn.addConnectionListener(new IMConnectionListener());
        new GroupChatManager(xmppConn);

        mHandler = new IMSDKHandler(mSdkWorker.getLooper()); // execute on mSdkWorker. no conflicts for shared variables.

		EngineConfiguration.log("XYREIMService create");
        // Queued before the stub exists, so it runs ahead of any request a client can post.
        mHandler.sendEmptyMessage(IMSDKHandler.EVENT_INIT_CONNECTION);

		createIMStub();
		// Both connectivity changes and Wi-Fi state changes trigger NetworkChangeReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(mNetworkChangeReceiver, filter);

		// Needs xmppConn assigned above, since the listener is attached to that connection.
		registerMessageListener();
		
		// Initialises the database singleton that the stub, the packet listener and the network
		// receiver all reach through getInstance.
		IMDatabaseUtils.init(getApplicationContext());
		mDB = IMDatabaseUtils.getInstance();
		
		StorageManager.init(getApplicationContext());
	}

    @Override
	public void onDestroy() {
	    // Clearing the static field first makes getUserID and the stub see null at once, while the
	    // captured reference is still used for the disconnect.
	    final XMPPConnection conn = xmppConn;
	    xmppConn = null;
	    if (conn != null) {
	        // The disconnect runs on its own thread so a blocking network close does not stall the
	        // main thread; any failure is only printed.
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    conn.disconnect();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }).start();
	    }
        // quit discards requests still waiting in the worker queue, so queued sends or logins that
        // have not started are not run.
        mSdkWorker.quit();
		super.onDestroy();
        unregisterReceiver(mNetworkChangeReceiver);
    }

    /**
     * Returns whatever the base Service returns; no work is done per start command.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = super.onStartCommand(intent, flags, startId);
        return ret;
    }

	/**
	 * Each stub method either answers at once or posts a request to mHandler; the posted ones
	 * return before the work is done and report through their IRemoteCallCallback.
	 */
	private void createIMStub() {
		mIMStub = new IXMPPEngine.Stub() {

			@Override
			public void createaccount(final String appid, final String appsecurity, final String username,
			                          final String password, final IRemoteCallCallback cb) throws RemoteException {
				// When offline, the callback has already received code 400 inside
				// isInternetAvailable, so nothing is queued.
				boolean internetAvaible = isInternetAvailable(cb);
				if(!internetAvaible) {
					return;
				}
				// Runs on the worker, so registration is serialised with every other queued
				// request.
				Runnable r_register = new Runnable() {

                    @Override
                    public void run() {
                        EngineConfiguration.setAppid(appid);
                        EngineConfiguration.setAppsecurity(appsecurity);

                        // ret and desc start as 407 with "No connection.", the result reported
                        // when xmppConn is null or the connect attempt fails.
                        boolean isConnected = true;
                        int ret = 407;
                        String desc = "No connection.";

                        if (xmppConn != null) {
                            isConnected = xmppConn.isConnected();
                            if (!isConnected) {
                                try {
                                    // Connect failures are only printed; the isConnected check
                                    // that follows turns them into the 407 failure.
                                    xmppConn.connect();
                                    isConnected = xmppConn.isConnected();
                                } catch (SmackException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!isConnected) {
                                if (cb != null) {
                                    try {
                                        cb.onFailed(ret, desc);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return;
                            }
                            AccountManager am = AccountManager.getInstance(xmppConn);
                            // From here the default failure is 405 with "Server no response",
                            // which a NoResponseException leaves in place because its catch is
                            // empty.
                            ret = 405;
                            desc = "Server no response";
                            try {
                                // A server refusal comes either as a returned XMPPError or as a
                                // thrown XMPPErrorException; both are reported as 406 with the
                                // error condition.
                                XMPPError err = am.createAccount(username, password);

                                // Reached only when createAccount returns normally, so the
                                // connection is closed after both a success and a returned
                                // refusal.
                                xmppConn.disconnect();

                                if (err != null) {
                                    if (cb != null) {
                                        try {
                                            cb.onFailed(406, err.getCondition());
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return;
                                }

                                if (cb == null) {
                                    return;
                                }
                                try {
                                    // Success reports the username that was passed in; a
                                    // RemoteException from a gone client is ignored.
                                    cb.onSuccess(username);
                                } catch (RemoteException e) {
                                }
                                return;
                            } catch (SmackException.NoResponseException e1) {
                            } catch (XMPPException.XMPPErrorException e) {
                                ret = 406;
                                desc = e.getXMPPError().getCondition();
                            } catch (SmackException.NotConnectedException e) {
                                ret = 407;
                                desc = "No connection.";
                            }
                        }
                        // Reached when xmppConn is null or an exception was caught, and reports
                        // the code chosen on that path, for example a NotConnectedException gives
                        // 407 with "No connection.".
                        if (cb != null) {
                            try {
                                cb.onFailed(ret, desc);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
				mHandler.post(r_register);	
			}

			@Override
			public int logout() throws RemoteException {
				// The disconnect is queued whether or not the device is online, and logout
				// returns 0.
				Runnable r_logout = new Runnable() {
					@Override
					public void run() {
						try {
							// Any exception here is printed and swallowed; the caller was already
							// answered when the request was queued.
							xmppConn.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				mHandler.post(r_logout);
				return 0;
			}

			@Override
            public String sendMessage(String to, boolean isGroup, int type, String body, String extra,
                                      IRemoteCallCallback cb) throws RemoteException {
				Message msg = new Message();
				if (body != null) {
					// A null body leaves the message without a body element.
					msg.addBody(null, body);
				}
				// Every outgoing message asks for a delivery receipt; the packet listener below
				// skips incoming receipts without storing them.
				msg.addExtension(new DeliveryReceiptRequest());
				// The caller's id is expanded with IMUtils.getFullID, and the group flag also
				// switches the message type to groupchat.
				String interTo = IMUtils.getFullID(to, isGroup);
				if (isGroup) {
                    msg.setType(Message.Type.groupchat);
                }
				msg.setTo(interTo);
				msg.setExtensionType(type);
				msg.setExtension(extra);

				String groupid = null;
				// groupid comes from the recipient's domain suffix after expansion, not from
				// isGroup, and is written into the stored row.
				if (msg.getTo().endsWith("@group.im.example")) {
					groupid = IMUtils.getUUID(msg.getTo());
				}
				Log.d(TAG, "message: " + msg.toString());
				
				//create temporary row
				String token = null;
				// Types 2 to 5 treat extra as a local file path; if it names an existing regular
				// file, the token records name and size, for example dir/a.jpg of 2048 bytes gives
				// :a.jpg:2048; otherwise token stays null.
				if (1 < type && type < 6) {
                    File uploadFile = new File(extra);
                    if (uploadFile.exists() && uploadFile.isFile()) {
                        token = ":" + uploadFile.getName() + ":" + uploadFile.length();
                    }
                }
                // The row is written before the send is queued, so the packet ID returned below
                // already matches a stored row when the worker sends or fails.
                IMDatabaseUtils.getInstance().addMessage(0, msg.getTo(),
                                                         msg.getBody(), 3,
                                                         IMUtils.getCurrentTimeString(), msg.getPacketID(),
                                                         msg.getExtensionType(), token, msg.getExtensionToken(),
                                                         groupid);

                // Index 0 carries the packet and index 1 the callback; this order is the layout
                // the worker receives as the message object.
                ArrayList<Object> para = new ArrayList<>(2);
                para.add(0, msg); // chat packet to send
                para.add(1, cb);
				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_SENDMESSAGE_REQUEST, para).sendToTarget();
				
				// Returned at once, before the packet is sent; the outcome arrives through cb.
				return msg.getPacketID();
			}
			
			@Override
			public int login(String appid, String beid, String loginId, String password, IRemoteCallCallback cb) throws RemoteException {
				// Offline, login returns 0 just like the online path, so the outcome only shows
				// through cb.
				boolean internetAvaible = isInternetAvailable(cb);
				if(!internetAvaible) {
					return 0;
				}
				// The five positions, from appid through the callback, form the layout handed to
				// the worker.
				ArrayList<Object> para = new ArrayList<>(5);
				para.add(0, appid);
				para.add(1, beid);
				para.add(2, loginId);
				para.add(3, password);
				para.add(4, cb);

				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_LOGIN_REQUEST, para).sendToTarget();
				// Runs right after queueing, not after the login finishes, because the login
				// itself happens later on the worker.
				IMDatabaseHelper.releaseInstance(getApplicationContext());
				return 0;
			}

			@Override
			public void registerMessageCallback(IMessageCallback cb)
					throws RemoteException {
				msgCallbacks.add(cb);
			}			
			
			@Override
			public void registerConnectionStatusCallback(
					IConnectionCallback cb) throws RemoteException {
				EngineConfiguration.log("register connection callback" + cb);
				connectionCallbacks.add(cb);
			}

			@Override
			public void unregisterConnectionStatusCallback(IConnectionCallback cb) throws RemoteException {
				EngineConfiguration.log("unregister connection callback" + cb);
				connectionCallbacks.remove(cb);
			}
			
			@Override
			public void unregisterMessageCallback(IMessageCallback cb)
					throws RemoteException {
				msgCallbacks.remove(cb);
			}
			
			@Override
			public String getUserID() throws RemoteException {
				// Handles both a cleared connection and a connection with no user yet; a present
				// full id is passed through IMUtils.getUUID.
				String jid = xmppConn == null ? null : xmppConn.getUser();
				return  jid != null ? IMUtils.getUUID(jid) : null;

			}
			
			@Override
			public void updateGroupAsyc(IRemoteCallCallback cb) throws RemoteException {
				// Unlike the static updateGroup, this variant sends a list holding the callback.
				ArrayList<Object> para = new ArrayList<>(1);
				para.add(0, cb);
				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_GET_GROUP_REQUEST, para).sendToTarget();
			}

			@Override
			public void sendInvite(String to, String subscription, String msgInfo,
					IRemoteCallCallback cb) throws RemoteException {
				
				ArrayList<Object> para = new ArrayList<>(4);
				// Contact ids are expanded with the group flag false, here and in the other roster
				// and member calls below.
				String interTo = IMUtils.getFullID(to, false);

				para.add(0, interTo);				
				para.add(1, subscription);
				para.add(2, msgInfo);
				para.add(3, cb);

				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_INVIT_ROSTER_REQUEST, para).sendToTarget();
			}

			@Override
			public void ackInvite(String to, boolean yes, String msgInfo,
					IRemoteCallCallback cb) throws RemoteException {
				ArrayList<Object> para = new ArrayList<>(4);
				String interTo = IMUtils.getFullID(to, false);
				para.add(0, interTo);				
				// yes travels as a boxed Boolean at index 1.
				para.add(1, yes);
				para.add(2, msgInfo);
				para.add(3, cb);

				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_ANSWER_ROSTER_REQUEST, para).sendToTarget();
				
			}

			@Override
			public void removeContact(String master, IRemoteCallCallback cb)
					throws RemoteException {
				ArrayList<Object> para = new ArrayList<>(2);
				String interTo = IMUtils.getFullID(master, false);
				para.add(0, interTo);				
				para.add(1, cb);

				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_REMOVE_ROSTER_REQUEST, para).sendToTarget();				
			}
			
			@Override
			public void updateContact(String master, String alias, IRemoteCallCallback cb)
					throws RemoteException {
				// Three entries go in although the initial capacity is 2; ArrayList grows as
				// needed, so positions 0 to 2 hold id, alias and callback.
				ArrayList<Object> para = new ArrayList<>(2);
				String interTo = IMUtils.getFullID(master, false);
				para.add(0, interTo);				
				para.add(1, alias);
				para.add(2, cb);

				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_UPDATE_ROSTER_REQUEST, para).sendToTarget();	
			}


			@Override
			public void createGroup(String groupname, String groupdescription, boolean needCheck,
					boolean allowInvites, int maxusers, IRemoteCallCallback cb)
					throws RemoteException {
				// Six positions, 0 to 5, run from the name to the callback, with needCheck,
				// allowInvites and maxusers boxed.
				ArrayList<Object> para = new ArrayList<>(4);
				para.add(0, groupname);
				para.add(1, groupdescription);
				para.add(2, needCheck);
				para.add(3, allowInvites);
				para.add(4, maxusers);
				para.add(5, cb);

				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_CREATE_GROUP_REQUEST, para).sendToTarget();	
			}

			@Override
			public void updateGroup(String gid, String groupname, String groupdescription,
					boolean needCheck, boolean allowInvites, int maxusers,
					IRemoteCallCallback cb) throws RemoteException {
				// Seven positions: the group id first, then the same fields in the same order as
				// createGroup.
				ArrayList<Object> para = new ArrayList<>(5);
				para.add(0, gid);
				para.add(1, groupname);
				para.add(2, groupdescription);
				para.add(3, needCheck);
				para.add(4, allowInvites);
				para.add(5, maxusers);
				para.add(6, cb);

				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_UPDATE_GROUP_REQUEST, para).sendToTarget();				
			}

			@Override
			public void inviteGroup(String gid, String[] userid,
					IRemoteCallCallback cb) throws RemoteException {
				ArrayList<Object> para = new ArrayList<>(2);
				// Only member ids are expanded; the group id is passed as given.
				para.add(0, gid);
				ArrayList<String> ids = new ArrayList<String>();
				// Each member id is expanded in array order into a new list stored at index 1.
				for (String id : userid) {
					String interTo = IMUtils.getFullID(id, false);
					ids.add(interTo);
				}
				para.add(1, ids);
				para.add(2, cb);

				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_INVIT_GROUP_REQUEST, para).sendToTarget();				
			}
			
			@Override
			public void joinGroup(String gid, IRemoteCallCallback cb)
					throws RemoteException {
				ArrayList<Object> para = new ArrayList<>(3);
				para.add(0, gid);
				para.add(1, cb);

				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_JOIN_GROUP_REQUEST, para).sendToTarget();					
			}
			
			@Override
			public void processJoin(String gid, String userid, boolean agreeOrReject,
					IRemoteCallCallback cb) throws RemoteException {
				ArrayList<Object> para = new ArrayList<>(3);
				para.add(0, gid);
				
				String interTo = IMUtils.getFullID(userid, false);
				para.add(1, interTo);				

				para.add(2, cb);
				
				// One list layout serves both answers; the boolean is not sent but picks the
				// approve or deny event.
				if(agreeOrReject) {
					android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_APPOVE_GROUP_REQUEST, para).sendToTarget();	
				} else {
					android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_DENY_GROUP_REQUEST, para).sendToTarget();
				}
			}
			
			@Override
			public void kickoffGroup(String gid, String userid, IRemoteCallCallback cb)
					throws RemoteException {
				ArrayList<Object> para = new ArrayList<>(3);
				
				String interTo = IMUtils.getFullID(userid, false);

				para.add(0, gid);
				para.add(1, interTo);
				para.add(2, cb);

				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_KICKOFF_GROUP_REQUEST, para).sendToTarget();	
			}		
			
			@Override
			public void quitGroup(String gid, IRemoteCallCallback cb)
					throws RemoteException {
				ArrayList<Object> para = new ArrayList<>(2);
				para.add(0, gid);
				para.add(1, cb);

				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_QUIT_GROUP_REQUEST, para).sendToTarget();					
			}
			
			@Override
			public void deleteGroup(String gid, IRemoteCallCallback cb)
					throws RemoteException {
				ArrayList<Object> para = new ArrayList<>(2);
				para.add(0, gid);
				para.add(1, cb);

				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_DELETE_GROUP_REQUEST, para).sendToTarget();			
			}
			
			@Override
			public void abdicateGroup(String gid, String userid, IRemoteCallCallback cb)
					throws RemoteException {
				
				ArrayList<Object> para = new ArrayList<>(3);
				para.add(0, gid);
				String interTo = IMUtils.getFullID(userid, false);
				para.add(1, interTo);				
				para.add(2, cb);				
				
				android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_ABDICATE_GROUP_REQUEST, para).sendToTarget();			
			}
		};
	}

	/**
	 * False both when there is no active network and when the active one is not connected.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	private void registerMessageListener() {
        // Removes an earlier listener so that calling this again does not attach a second one.
        if (mPacketListener != null) {
            xmppConn.removePacketListener(mPacketListener);
        }

        // Only Message packets reach the listener.
        PacketTypeFilter filter = new PacketTypeFilter(Message.class);
        mPacketListener = new PacketListener() {

            @Override
            public void processPacket(final Packet packet) {
                EngineConfiguration.log("processPacket() Message.class packet =" + packet);
                if (packet instanceof Message) {
                    Log.d(TAG, " instance of packet");
                    //discard if it is a delivery receipt
                    DeliveryReceipt dr = (DeliveryReceipt) packet.getExtension("received",
                                                                               "urn:xmpp:receipts");
                    if (dr == null) {
                        Message msg = (Message) packet;

                        // One-to-one senders are stored by bare JID; for groupchat the sender
                        // becomes IMUtils.getUUID of the full from, which also serves as groupid.
                        String from = IMUtils.getBareJID(msg.getFrom());
                        String groupid = null;
                        Message.Type type = msg.getType();
                        if (type == Message.Type.groupchat) {
                            from = IMUtils.getUUID(msg.getFrom());
                            groupid = from;
                        }

                        String filetoken = msg.getExtensionToken();
                        final String msgid = msg.getPacketID();

                        EngineConfiguration.log("jdoe: from" + from);
                        EngineConfiguration.log("filetoken: " + filetoken);

                        // Stored before any download starts, so the row exists even when the
                        // thumbnail fetch fails.
                        mDB.addMessage(1, from, msg.getBody(), 0,
                                       msg.getDate(), msg.getPacketID(), msg.getExtensionType(), filetoken, null,
                                       groupid);

                        if (filetoken != null) {
                            // Only the part before the first colon is used, as both the download
                            // key and the local file name; a token a.png:2048 gives a.png.
                            final String[] fileinfo = filetoken.split(":");

                            HttpFileManager.downloadFileThumbnail(fileinfo[0],
                                                                  new AsyncHttpResponseHandler() {

                                                                      // Starts at -1 so the first progress callback always
                                                                      // reports, even at 0 percent.
                                                                      int percent = -1;

                                                                      @Override
                                                                      public void onSuccess(int statusCode,
                                                                                            Header[] headers,
                                                                                            byte[] binaryData) {
                                                                          EngineConfiguration.log("download success ");
                                                                          // A name that could carry directory parts is refused
                                                                          // before any file is created.
                                                                          if (!isPlainFileName(fileinfo[0])) {
                                                                              Log.d(TAG,
                                                                                    "invalid thumbnail name: " + fileinfo[0]);
                                                                              return;
                                                                          }
                                                                          StorageManager sm = StorageManager.getInstance();
                                                                          File thumbnail = sm.getFilesPath(fileinfo[0],
                                                                                                           true);
                                                                          Log.d(TAG,
                                                                                "download thumbnail: " +
                                                                                        thumbnail.getAbsolutePath());
                                                                          FileOutputStream out = null;
                                                                          // Write and close errors are only logged; the
                                                                          // message row is not updated here.
                                                                          try {
                                                                              out = new FileOutputStream(
                                                                                      thumbnail);
                                                                              out.write(binaryData);
                                                                              out.flush();
                                                                          } catch (Exception e) {
                                                                              Log.d(TAG,
                                                                                    "write file failed: " + e);
                                                                          } finally {
                                                                              if (out != null) {
                                                                                  try {
                                                                                      out.close();
                                                                                  } catch (IOException e) {
                                                                                      Log.d(TAG,
                                                                                            "close file failed: " + e);
                                                                                  }
                                                                              }
                                                                          }
                                                                      }

                                                                      @Override
                                                                      public void onFailure(int statusCode,
                                                                                            Header[] headers,
                                                                                            Throwable error,
                                                                                            String content) {
                                                                          EngineConfiguration.log("download thumbnail failed " +
                                                                                                          statusCode +
                                                                                                          "  " +
                                                                                                          error);
                                                                      }

                                                                      @Override
                                                                      public void onProgress(int bytesWritten, int totalSize) {
                                                                          // Integer percentage, for example 512 of 2048 bytes
                                                                          // gives 25, reported whenever it changes.
                                                                          int temp = (bytesWritten * 100) / totalSize;
                                                                          if (temp != percent) {
                                                                              percent = temp;
                                                                              EngineConfiguration.log("download thumbnail -------- " +
                                                                                                              percent);
                                                                              // Progress is keyed by the message's packet id, the
                                                                              // same id stored in its row.
                                                                              MessageMgrImpl.notifyMessageSyncStatus(
                                                                                      msgid, percent);
                                                                          }
                                                                      }
                                                                  }
                            );
                        }
                    }
                }
            }
        };

        xmppConn.addPacketListener(mPacketListener, filter);
        Log.d(TAG, "register message listener");
    }

	/**
	 * Posts a group refresh with no argument list and no callback; mHandler must already be set by
	 * onCreate.
	 */
	public static void updateGroup() {
		android.os.Message.obtain(mHandler, IMSDKHandler.EVENT_GET_GROUP_REQUEST, null).sendToTarget();		
	}

	/**
	 * Accepts a single path component only: null, empty, dot, double dot, any slash or backslash,
	 * and any name File.getName would change are rejected, so img.png passes and ../img.png fails.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}

	/**
	 * commit writes synchronously, so the stored value is in place when this returns.
	 */
	void updateRosterVersion(String ver) {
		SharedPreferences settings = this.getSharedPreferences("RosterVersion", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("value", ver);
		editor.commit();
	}
	
	String getRosterVersion() {
		SharedPreferences settings = this.getSharedPreferences("RosterVersion", Context.MODE_PRIVATE);
		// Falls back to "0" when no version has been stored.
		return settings.getString("value", "0");
	}

	class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The checks run on a fresh thread for each broadcast, off the main thread where
			// onReceive is called.
			Runnable setFlag = new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Network Status Change:" + isNetworkConnected());
					Log.d(TAG, "Network Status Change:" + isNetworkConnected());
					// Each isNetworkConnected call queries the system again, so the flag and the
					// restore test below can see different states; restore needs online, stored
					// status 1 and a stored user.
					ReconnectionManager.setInternetStatus(isNetworkConnected());
					//assure new socket being established by session restorage
					if (isNetworkConnected()
							&& IMDatabaseUtils.getInstance().getConnectionStatus() == 1
							&& IMDatabaseUtils.getInstance().getCurrentUser() != null) {
						Log.d(TAG, "Network ready, restore session");
						IMDatabaseUtils.getInstance().restoreSession();
					}
				}
			};
			(new Thread(setFlag)).start();
		}
	}

    /**
     * When offline, sets the stored connection status to 1, which later lets NetworkChangeReceiver
     * restore the session, reports 400 to cb if one is given, and returns false; when online,
     * returns true without touching cb.
     */
    private boolean isInternetAvailable(IRemoteCallCallback cb) {
        if (!isNetworkConnected()) {
            IMDatabaseUtils.getInstance().setConnectionStatus(1);
            if(cb != null) {
                try {
                    cb.onFailed(400, "Network unavaiable");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return true;
	}
}
