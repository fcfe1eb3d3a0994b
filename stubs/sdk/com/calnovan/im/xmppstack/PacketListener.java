package com.calnovan.im.xmppstack;

import com.calnovan.im.xmppstack.packet.Packet;

/**
 * Stand-in for PacketListener of the maker's copy of Smack 4.0: it is handed this package's packets.
 */
public interface PacketListener {

	void processPacket(Packet packet) throws SmackException.NotConnectedException;
}
