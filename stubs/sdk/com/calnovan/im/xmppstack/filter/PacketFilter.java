package com.calnovan.im.xmppstack.filter;

import com.calnovan.im.xmppstack.packet.Packet;

/**
 * Stand-in for PacketFilter of the maker's copy of Smack 4.0: it is handed this package's packets.
 */
public interface PacketFilter {

	boolean accept(Packet packet);
}
