package com.calnovan.im.xmppstack;

import org.jivesoftware.smack.packet.Presence;

/**
 * Stand-in for the maker's copy of Smack 4.0's XMPPTCPConnection: Smack 4.0.7's
 * org.jivesoftware.smack.tcp.XMPPTCPConnection behind this package's XMPPConnection. After the app
 * disconnects, connect() only connects: the engine logs in itself, maybe as another user (4.0.7
 * would log the last user in again). A connection lost on error is still logged in again.
 */
public class XMPPTCPConnection extends XMPPConnection {

	public XMPPTCPConnection(ConnectionConfiguration config) {
		super(new org.jivesoftware.smack.tcp.XMPPTCPConnection(config) {
			@Override
			public synchronized void disconnect(Presence unavailablePresence)
					throws org.jivesoftware.smack.SmackException.NotConnectedException {
				super.disconnect(unavailablePresence);
				wasAuthenticated = false;
			}
		});
	}
}
