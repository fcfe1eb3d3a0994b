package com.calnovan.im.xmppstack.packet;

/**
 * Stand-in for RosterPacket of the maker's copy of Smack 4.0: Smack 4.0.7's, whose ItemStatus also
 * names the states of a friend request as the IM database stores them: SUBSCRIPTION_PENDING_IN
 * ("in", asked by the other side) is not in 4.0.7.
 */
public class RosterPacket extends org.jivesoftware.smack.packet.RosterPacket {

	public static class Item extends org.jivesoftware.smack.packet.RosterPacket.Item {

		public Item(String user, String name) {
			super(user, name);
		}
	}

	public enum ItemStatus {
		SUBSCRIPTION_PENDING_IN("in"), SUBSCRIPTION_PENDING_OUT("out");

		private final String value;

		ItemStatus(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
