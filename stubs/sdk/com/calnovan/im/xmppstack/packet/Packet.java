package com.calnovan.im.xmppstack.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Stand-in for Packet of the maker's copy of Smack 4.0. This package's Message, Presence and IQ extend
 * Smack 4.0.7's classes of those names, so the common type is an interface over what they inherit.
 */
public interface Packet {

	String getPacketID();

	String getFrom();

	String getTo();

	<PE extends PacketExtension> PE getExtension(String elementName, String namespace);
}
