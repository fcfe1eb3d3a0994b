/*
 * Written as the AIDL tool writes it from IXMPPEngine.aidl. The service runs in the app's own process, so
 * asInterface always finds the local object and no Proxy or onTransact is needed.
 */
package com.calnovan.im.aidl;

public interface IXMPPEngine extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.calnovan.im.aidl.IXMPPEngine {
		private static final java.lang.String DESCRIPTOR = "com.calnovan.im.aidl.IXMPPEngine";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.calnovan.im.aidl.IXMPPEngine interface.
		 */
		public static com.calnovan.im.aidl.IXMPPEngine asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return ((com.calnovan.im.aidl.IXMPPEngine) iin);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}
	}

	public void createaccount(java.lang.String appid, java.lang.String appsecurity, java.lang.String username, java.lang.String password, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public int logout() throws android.os.RemoteException;

	public java.lang.String sendMessage(java.lang.String to, boolean isGroup, int type, java.lang.String body, java.lang.String extra, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public int login(java.lang.String appid, java.lang.String beid, java.lang.String loginId, java.lang.String password, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void registerMessageCallback(com.calnovan.im.aidl.IMessageCallback cb) throws android.os.RemoteException;

	public void unregisterMessageCallback(com.calnovan.im.aidl.IMessageCallback cb) throws android.os.RemoteException;

	public void registerConnectionStatusCallback(com.calnovan.im.aidl.IConnectionCallback cb) throws android.os.RemoteException;

	public void unregisterConnectionStatusCallback(com.calnovan.im.aidl.IConnectionCallback cb) throws android.os.RemoteException;

	public java.lang.String getUserID() throws android.os.RemoteException;

	public void updateGroupAsyc(com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void sendInvite(java.lang.String to, java.lang.String subscription, java.lang.String msgInfo, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void ackInvite(java.lang.String to, boolean yes, java.lang.String msgInfo, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void removeContact(java.lang.String master, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void updateContact(java.lang.String master, java.lang.String alias, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void createGroup(java.lang.String groupname, java.lang.String groupdescription, boolean needCheck, boolean allowInvites, int maxusers, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void updateGroup(java.lang.String gid, java.lang.String groupname, java.lang.String groupdescription, boolean needCheck, boolean allowInvites, int maxusers, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void inviteGroup(java.lang.String gid, java.lang.String[] userid, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void joinGroup(java.lang.String gid, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void processJoin(java.lang.String gid, java.lang.String userid, boolean agreeOrReject, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void kickoffGroup(java.lang.String gid, java.lang.String userid, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void quitGroup(java.lang.String gid, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void deleteGroup(java.lang.String gid, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;

	public void abdicateGroup(java.lang.String gid, java.lang.String userid, com.calnovan.im.aidl.IRemoteCallCallback cb) throws android.os.RemoteException;
}
