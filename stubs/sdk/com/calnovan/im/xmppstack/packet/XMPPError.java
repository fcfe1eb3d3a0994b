package com.calnovan.im.xmppstack.packet;

/**
 * Stand-in for XMPPError of the maker's copy of Smack 4.0: Smack 4.0.7's XMPPError.
 */
public class XMPPError extends org.jivesoftware.smack.packet.XMPPError {

	public XMPPError(org.jivesoftware.smack.packet.XMPPError error) {
		super(error.getType(), error.getCondition(), error.getMessage(), error.getExtensions());
	}
}
