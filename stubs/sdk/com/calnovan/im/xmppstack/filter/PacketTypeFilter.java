package com.calnovan.im.xmppstack.filter;

import com.calnovan.im.xmppstack.packet.Packet;

/**
 * Stand-in for PacketTypeFilter of the maker's copy of Smack 4.0: accepts packets of one class.
 */
public class PacketTypeFilter implements PacketFilter {

	private final Class<?> packetType;

	public PacketTypeFilter(Class<?> packetType) {
		this.packetType = packetType;
	}

	@Override
	public boolean accept(Packet packet) {
		return packetType.isInstance(packet);
	}
}
