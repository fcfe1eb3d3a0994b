package com.calnovan.im.xmppstack.packet;

/**
 * Stand-in for Presence of the maker's copy of Smack 4.0: Smack 4.0.7's Presence, with its Type
 * nested here too (getType() still answers Smack's).
 */
public class Presence extends org.jivesoftware.smack.packet.Presence implements Packet {

	public enum Type {
		available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error
	}

	public Presence(Type type) {
		super(org.jivesoftware.smack.packet.Presence.Type.valueOf(type.name()));
	}
}
