package com.calnovan.im.xmppstack;

import org.jivesoftware.smack.packet.XMPPError;

/**
 * Stand-in for XMPPException of the maker's copy of Smack 4.0, built on Smack 4.0.7: the wrappers of
 * this package turn Smack's XMPPException into it.
 */
public class XMPPException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMPPException(String message, Throwable cause) {
		super(message, cause);
	}

	public static class XMPPErrorException extends XMPPException {
		private static final long serialVersionUID = 1L;
		private final XMPPError error;

		public XMPPErrorException(XMPPError error) {
			super(String.valueOf(error), null);
			this.error = error;
		}

		public XMPPError getXMPPError() {
			return error;
		}
	}

	static XMPPException from(org.jivesoftware.smack.XMPPException e) {
		if (e instanceof org.jivesoftware.smack.XMPPException.XMPPErrorException) {
			return new XMPPErrorException(((org.jivesoftware.smack.XMPPException.XMPPErrorException) e).getXMPPError());
		}
		return new XMPPException(e.getMessage(), e);
	}
}
