/*
 * Written as the AIDL tool writes it from IRemoteCallCallback.aidl. The service runs in the app's own process, so
 * asInterface always finds the local object and no Proxy or onTransact is needed.
 */
package com.calnovan.im.aidl;

public interface IRemoteCallCallback extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.calnovan.im.aidl.IRemoteCallCallback {
		private static final java.lang.String DESCRIPTOR = "com.calnovan.im.aidl.IRemoteCallCallback";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.calnovan.im.aidl.IRemoteCallCallback interface.
		 */
		public static com.calnovan.im.aidl.IRemoteCallCallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return ((com.calnovan.im.aidl.IRemoteCallCallback) iin);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}
	}

	public void onSuccess(java.lang.String result) throws android.os.RemoteException;

	public void onFailed(int code, java.lang.String reason) throws android.os.RemoteException;

	public void onProgress(int progress) throws android.os.RemoteException;
}
