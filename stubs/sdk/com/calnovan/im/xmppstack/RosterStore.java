package com.calnovan.im.xmppstack;

import com.calnovan.im.xmppstack.packet.RosterPacket;

import java.util.Collection;

/**
 * Stand-in for RosterStore of the maker's copy of Smack 4.0: Smack 4.0.7's interface in this
 * package's item type (ConnectionConfiguration hands it to Smack).
 */
public interface RosterStore {

	Collection<RosterPacket.Item> getEntries();

	RosterPacket.Item getEntry(String bareJid);

	String getRosterVersion();

	boolean addEntry(RosterPacket.Item item, String version);

	boolean resetEntries(Collection<RosterPacket.Item> items, String version);

	boolean removeEntry(String bareJid, String version);
}
