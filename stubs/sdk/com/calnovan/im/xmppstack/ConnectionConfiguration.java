package com.calnovan.im.xmppstack;

import com.calnovan.im.xmppstack.packet.RosterPacket;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for ConnectionConfiguration of the maker's copy of Smack 4.0: Smack 4.0.7's, taking the
 * roster store in this package's types.
 */
public class ConnectionConfiguration extends org.jivesoftware.smack.ConnectionConfiguration {

	public ConnectionConfiguration(String serviceName) {
		super(serviceName);
	}

	public ConnectionConfiguration(String host, int port, String serviceName) {
		super(host, port, serviceName);
	}

	public void setRosterStore(final RosterStore store) {
		setRosterStore(new org.jivesoftware.smack.RosterStore() {
			@Override
			public Collection<org.jivesoftware.smack.packet.RosterPacket.Item> getEntries() {
				return new ArrayList<org.jivesoftware.smack.packet.RosterPacket.Item>(store.getEntries());
			}

			@Override
			public org.jivesoftware.smack.packet.RosterPacket.Item getEntry(String bareJid) {
				return store.getEntry(bareJid);
			}

			@Override
			public String getRosterVersion() {
				return store.getRosterVersion();
			}

			@Override
			public boolean addEntry(org.jivesoftware.smack.packet.RosterPacket.Item item, String version) {
				return store.addEntry(copy(item), version);
			}

			@Override
			public boolean resetEntries(Collection<org.jivesoftware.smack.packet.RosterPacket.Item> items, String version) {
				Collection<RosterPacket.Item> copies = new ArrayList<RosterPacket.Item>();
				for (org.jivesoftware.smack.packet.RosterPacket.Item item : items) {
					copies.add(copy(item));
				}
				return store.resetEntries(copies, version);
			}

			@Override
			public boolean removeEntry(String bareJid, String version) {
				return store.removeEntry(bareJid, version);
			}
		});
	}

	/**
	 * The copy keeps user, name, item type and status but no group names, so the store is handed
	 * items without the groups that Smack's own items carry.
	 */
	private static RosterPacket.Item copy(org.jivesoftware.smack.packet.RosterPacket.Item item) {
		RosterPacket.Item copy = new RosterPacket.Item(item.getUser(), item.getName());
		copy.setItemType(item.getItemType());
		copy.setItemStatus(item.getItemStatus());
		return copy;
	}
}
