package com.calnovan.im.xmppstack;

import java.lang.ref.WeakReference;

/**
 * Stand-in for Manager of the maker's copy of Smack 4.0: a per-connection helper.
 */
public abstract class Manager {

	private final WeakReference<XMPPConnection> weakConnection;

	public Manager(XMPPConnection connection) {
		weakConnection = new WeakReference<XMPPConnection>(connection);
	}

	protected final XMPPConnection connection() {
		return weakConnection.get();
	}
}
