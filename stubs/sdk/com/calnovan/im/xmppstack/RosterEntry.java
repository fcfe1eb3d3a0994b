package com.calnovan.im.xmppstack;

/**
 * Stand-in for RosterEntry of the maker's copy of Smack 4.0: Smack 4.0.7's entry.
 */
public class RosterEntry {

	final org.jivesoftware.smack.RosterEntry entry;

	RosterEntry(org.jivesoftware.smack.RosterEntry entry) {
		this.entry = entry;
	}

	public void setName(String name) throws SmackException.NotConnectedException {
		try {
			entry.setName(name);
		} catch (org.jivesoftware.smack.SmackException.NotConnectedException e) {
			throw new SmackException.NotConnectedException(e);
		}
	}

	@Override
	public String toString() {
		return entry.toString();
	}
}
