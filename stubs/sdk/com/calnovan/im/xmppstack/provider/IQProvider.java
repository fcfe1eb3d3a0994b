package com.calnovan.im.xmppstack.provider;

import com.calnovan.im.xmppstack.packet.IQ;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for IQProvider of the maker's copy of Smack 4.0: parses an IQ child into this package's IQ.
 */
public interface IQProvider {

	IQ parseIQ(XmlPullParser parser) throws Exception;
}
