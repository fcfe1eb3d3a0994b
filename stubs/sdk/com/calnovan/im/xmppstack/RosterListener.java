package com.calnovan.im.xmppstack;

import com.calnovan.im.xmppstack.packet.Presence;

import java.util.Collection;

/**
 * Stand-in for RosterListener of the maker's copy of Smack 4.0: Smack 4.0.7's, with this package's
 * presence.
 */
public interface RosterListener {

	void entriesAdded(Collection<String> addresses);

	void entriesUpdated(Collection<String> addresses);

	void entriesDeleted(Collection<String> addresses);

	void presenceChanged(Presence presence);
}
