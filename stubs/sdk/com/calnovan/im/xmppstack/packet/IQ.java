package com.calnovan.im.xmppstack.packet;

/**
 * Stand-in for IQ of the maker's copy of Smack 4.0: Smack 4.0.7's IQ.
 */
public abstract class IQ extends org.jivesoftware.smack.packet.IQ implements Packet {
}
