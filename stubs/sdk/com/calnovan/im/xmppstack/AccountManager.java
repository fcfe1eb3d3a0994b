package com.calnovan.im.xmppstack;

import com.calnovan.im.xmppstack.packet.XMPPError;

/**
 * Stand-in for AccountManager of the maker's copy of Smack 4.0: in-band registration through Smack
 * 4.0.7's AccountManager; createAccount returns the server's error instead of throwing it (4.0.7
 * returns nothing and throws).
 */
public class AccountManager {

	private final org.jivesoftware.smack.AccountManager manager;

	private AccountManager(org.jivesoftware.smack.AccountManager manager) {
		this.manager = manager;
	}

	public static AccountManager getInstance(XMPPConnection connection) {
		return new AccountManager(org.jivesoftware.smack.AccountManager.getInstance(connection.connection));
	}

	/**
	 * @return null when the account was made, else the server's error
	 */
	public XMPPError createAccount(String username, String password) throws SmackException.NoResponseException,
			XMPPException.XMPPErrorException, SmackException.NotConnectedException {
		try {
			manager.createAccount(username, password);
			return null;
		} catch (org.jivesoftware.smack.XMPPException.XMPPErrorException e) {
			return new XMPPError(e.getXMPPError());
		} catch (org.jivesoftware.smack.SmackException.NoResponseException e) {
			throw new SmackException.NoResponseException(e);
		} catch (org.jivesoftware.smack.SmackException.NotConnectedException e) {
			throw new SmackException.NotConnectedException(e);
		}
	}
}
