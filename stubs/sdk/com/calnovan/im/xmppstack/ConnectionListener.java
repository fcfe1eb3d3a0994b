package com.calnovan.im.xmppstack;

/**
 * Stand-in for ConnectionListener of the maker's copy of Smack 4.0: Smack 4.0.7's, on this package's
 * connection.
 */
public interface ConnectionListener {

	void connected(XMPPConnection connection);

	void authenticated(XMPPConnection connection);

	void connectionClosed();

	void connectionClosedOnError(Exception e);

	void reconnectingIn(int seconds);

	void reconnectionSuccessful();

	void reconnectionFailed(Exception e);
}
