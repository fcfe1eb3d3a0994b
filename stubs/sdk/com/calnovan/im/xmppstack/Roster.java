package com.calnovan.im.xmppstack;

import com.calnovan.im.xmppstack.packet.Presence;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Roster of the maker's copy of Smack 4.0: Smack 4.0.7's roster of the connection, with
 * this package's entries, listeners and exceptions.
 */
public class Roster {

	public enum SubscriptionMode {
		accept_all, reject_all, manual
	}

	private final org.jivesoftware.smack.Roster roster;
	private final Map<RosterListener, org.jivesoftware.smack.RosterListener> listeners =
			new HashMap<RosterListener, org.jivesoftware.smack.RosterListener>();

	Roster(org.jivesoftware.smack.Roster roster) {
		this.roster = roster;
	}

	public void setSubscriptionMode(SubscriptionMode mode) {
		roster.setSubscriptionMode(org.jivesoftware.smack.Roster.SubscriptionMode.valueOf(mode.name()));
	}

	public void addRosterListener(final RosterListener listener) {
		org.jivesoftware.smack.RosterListener wrapper = new org.jivesoftware.smack.RosterListener() {
			@Override
			public void entriesAdded(Collection<String> addresses) {
				listener.entriesAdded(addresses);
			}

			@Override
			public void entriesUpdated(Collection<String> addresses) {
				listener.entriesUpdated(addresses);
			}

			@Override
			public void entriesDeleted(Collection<String> addresses) {
				listener.entriesDeleted(addresses);
			}

			@Override
			public void presenceChanged(org.jivesoftware.smack.packet.Presence presence) {
				listener.presenceChanged((Presence) XMPPConnection.wrap(presence));
			}
		};
		// Adding one listener twice puts two wrappers on Smack's roster, so it hears each event
		// twice and one removal leaves one behind; Smack's own addRosterListener skips a listener
		// it already has.
		synchronized (listeners) {
			listeners.put(listener, wrapper);
		}
		roster.addRosterListener(wrapper);
	}

	public void removeRosterListener(RosterListener listener) {
		org.jivesoftware.smack.RosterListener wrapper;
		synchronized (listeners) {
			wrapper = listeners.remove(listener);
		}
		if (wrapper != null) {
			roster.removeRosterListener(wrapper);
		}
	}

	public RosterEntry getEntry(String user) {
		org.jivesoftware.smack.RosterEntry entry = roster.getEntry(user);
		// Each call makes a new wrapper, so two lookups never give the same object, unlike Smack.
		return entry == null ? null : new RosterEntry(entry);
	}

	public void removeEntry(RosterEntry entry) throws SmackException.NotLoggedInException,
			SmackException.NoResponseException, XMPPException.XMPPErrorException,
			SmackException.NotConnectedException {
		try {
			roster.removeEntry(entry.entry);
		} catch (org.jivesoftware.smack.SmackException.NotLoggedInException e) {
			throw new SmackException.NotLoggedInException(e);
		} catch (org.jivesoftware.smack.SmackException.NoResponseException e) {
			throw new SmackException.NoResponseException(e);
		} catch (org.jivesoftware.smack.XMPPException.XMPPErrorException e) {
			throw new XMPPException.XMPPErrorException(e.getXMPPError());
		} catch (org.jivesoftware.smack.SmackException.NotConnectedException e) {
			throw new SmackException.NotConnectedException(e);
		}
	}
}
