/*
 * Written as the AIDL tool writes it from IMessageCallback.aidl. The service runs in the app's own process, so
 * asInterface always finds the local object and no Proxy or onTransact is needed.
 */
package com.calnovan.im.aidl;

public interface IMessageCallback extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.calnovan.im.aidl.IMessageCallback {
		private static final java.lang.String DESCRIPTOR = "com.calnovan.im.aidl.IMessageCallback";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.calnovan.im.aidl.IMessageCallback interface.
		 */
		public static com.calnovan.im.aidl.IMessageCallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return ((com.calnovan.im.aidl.IMessageCallback) iin);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}
	}

	public void onNewMessage(java.lang.String msgid, boolean incoming) throws android.os.RemoteException;

	public void onMessageStatusChange(java.lang.String msgid, int deliverystatus) throws android.os.RemoteException;

	public void onMessageSyncProgress(java.lang.String msgid, int percent) throws android.os.RemoteException;
}
