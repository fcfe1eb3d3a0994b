/*
 * Written as the AIDL tool writes it from IConnectionCallback.aidl. The service runs in the app's own process, so
 * asInterface always finds the local object and no Proxy or onTransact is needed.
 */
package com.calnovan.im.aidl;

public interface IConnectionCallback extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.calnovan.im.aidl.IConnectionCallback {
		private static final java.lang.String DESCRIPTOR = "com.calnovan.im.aidl.IConnectionCallback";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.calnovan.im.aidl.IConnectionCallback interface.
		 */
		public static com.calnovan.im.aidl.IConnectionCallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return ((com.calnovan.im.aidl.IConnectionCallback) iin);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}
	}

	public void onConnectionStatusChange(int status, java.lang.String reason) throws android.os.RemoteException;
}
