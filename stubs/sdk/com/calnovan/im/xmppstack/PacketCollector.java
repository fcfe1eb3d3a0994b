package com.calnovan.im.xmppstack;

import com.calnovan.im.xmppstack.packet.Packet;

/**
 * Stand-in for PacketCollector of the maker's copy of Smack 4.0: Smack 4.0.7's, returning this
 * package's packets and exceptions.
 */
public class PacketCollector {

	private final org.jivesoftware.smack.PacketCollector collector;

	PacketCollector(org.jivesoftware.smack.PacketCollector collector) {
		this.collector = collector;
	}

	public Packet nextResultOrThrow() throws SmackException.NoResponseException, XMPPException.XMPPErrorException {
		try {
			return XMPPConnection.wrap(collector.nextResultOrThrow());
		} catch (org.jivesoftware.smack.SmackException.NoResponseException e) {
			throw new SmackException.NoResponseException(e);
		} catch (org.jivesoftware.smack.XMPPException.XMPPErrorException e) {
			throw new XMPPException.XMPPErrorException(e.getXMPPError());
		}
	}
}
