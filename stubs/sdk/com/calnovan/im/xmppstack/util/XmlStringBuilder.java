package com.calnovan.im.xmppstack.util;

/**
 * Stand-in for XmlStringBuilder of the maker's copy of Smack 4.0: Smack 4.0.7's.
 */
public class XmlStringBuilder extends org.jivesoftware.smack.util.XmlStringBuilder {
}
