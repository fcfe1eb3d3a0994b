package com.calnovan.im.xmppstack;

/**
 * Stand-in for SmackException of the maker's copy of Smack 4.0 (com.calnovan.im.xmppstack), built on
 * Smack 4.0.7: the engine catches these, so the wrappers of this package turn Smack's exceptions into
 * them. AuthException, for a login the server rejects, is not in 4.0.7 (it throws SASLErrorException).
 */
public class SmackException extends Exception {
	private static final long serialVersionUID = 1L;

	public SmackException(String message) {
		super(message);
	}

	public SmackException(Throwable cause) {
		super(cause);
	}

	public static class NoResponseException extends SmackException {
		private static final long serialVersionUID = 1L;

		public NoResponseException(Throwable cause) {
			super(cause);
		}
	}

	public static class NotConnectedException extends SmackException {
		private static final long serialVersionUID = 1L;

		public NotConnectedException(Throwable cause) {
			super(cause);
		}
	}

	public static class NotLoggedInException extends SmackException {
		private static final long serialVersionUID = 1L;

		public NotLoggedInException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * 登录被服务器拒绝 (wrong user name or password).
	 */
	public static class AuthException extends SmackException {
		private static final long serialVersionUID = 1L;

		public AuthException(Throwable cause) {
			super(cause);
		}
	}

	static SmackException from(org.jivesoftware.smack.SmackException e) {
		if (e instanceof org.jivesoftware.smack.SmackException.NoResponseException) {
			return new NoResponseException(e);
		}
		if (e instanceof org.jivesoftware.smack.SmackException.NotConnectedException) {
			return new NotConnectedException(e);
		}
		if (e instanceof org.jivesoftware.smack.SmackException.NotLoggedInException) {
			return new NotLoggedInException(e);
		}
		return new SmackException(e);
	}
}
