package com.calnovan.im.xmppstack;

/**
 * Stand-in for ReconnectionManager of the maker's copy of Smack 4.0. Smack 4.0.7's own
 * ReconnectionManager reconnects a dropped connection on its timer and has no way to be told the
 * network state; this keeps what the app reports (setInternetStatus is not in 4.0.7).
 */
public class ReconnectionManager {

	private static volatile boolean internetStatus = true;

	public static void setInternetStatus(boolean available) {
		internetStatus = available;
	}
}
