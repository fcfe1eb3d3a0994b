/*
 * Relays XMPP connection events to every callback in XYREIMService.connectionCallbacks as a
 * numeric status plus text. The codes are 0 after authentication, 1 on close, error or failed
 * reconnect, and 3 while a reconnect is pending. connected and reconnectionSuccessful send
 * nothing, so clients learn of a usable session only from the authenticated event.
 */
package com.calnovan.im;

import android.os.RemoteException;

import com.calnovan.im.aidl.IConnectionCallback;
import com.calnovan.im.xmppstack.ConnectionListener;
import com.calnovan.im.xmppstack.XMPPConnection;

public class IMConnectionListener implements ConnectionListener {

	@Override
	public void connected(XMPPConnection connection) {

	}

	@Override
	public void authenticated(XMPPConnection connection) {
		
		// Null entries are skipped, and a RemoteException from one callback is printed without
		// stopping delivery to the rest.
		for (IConnectionCallback cb : XYREIMService.connectionCallbacks)
			if (null != cb)
				try {
					cb.onConnectionStatusChange(
							0,
							"Successfully.");
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				
	}

	@Override
	public void connectionClosed() {

		for (IConnectionCallback cb : XYREIMService.connectionCallbacks)
			if (null != cb)
				try {
					cb.onConnectionStatusChange(
							1,
							"Connection closed.");
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		for (IConnectionCallback cb : XYREIMService.connectionCallbacks)
			if (null != cb)
				try {
					cb.onConnectionStatusChange(
							1,
							"Connection error: " + e.getMessage());
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}

	}

	@Override
	public void reconnectingIn(int seconds) {

		for (IConnectionCallback cb : XYREIMService.connectionCallbacks)
			if (null != cb)
				try {
					cb.onConnectionStatusChange(
							3,
							"Connect after " + seconds + "seconds.");
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}

	}

	@Override
	public void reconnectionSuccessful() {

	}

	@Override
	public void reconnectionFailed(Exception e) {
		// This uses the same code 1 as a closed connection, so clients cannot tell the two apart
		// by code alone.
		for (IConnectionCallback cb : XYREIMService.connectionCallbacks)
			if (null != cb)
				try {
					cb.onConnectionStatusChange(
							1,
							"Connection error: " + e.getMessage());
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}

	}

}
