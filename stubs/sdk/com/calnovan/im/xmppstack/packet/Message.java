package com.calnovan.im.xmppstack.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for Message of the maker's copy of Smack 4.0: Smack 4.0.7's Message plus what 4.0.7 lacks,
 * the message's type (1 text, 2 photo, 3 video, 4 voice, 5 file, 100 and up custom), its token (the
 * uploaded file's "name:rawname:size:duration", or a custom message's content) and the date the
 * server stamped on it. Type and token travel in one child element, which the server passes on
 * unchanged; the date is the server's XEP-0203 delay stamp, given in this machine's time zone as
 * yyyyMMddHHmmss:
 * <pre>
 * &lt;ext xmlns="http://im.example/protocol/message" type="2" token="3_01ab:a.jpg:20480:"/&gt;
 * &lt;delay xmlns="urn:xmpp:delay" stamp="2015-01-02T03:04:05.000Z"/&gt;
 * </pre>
 */
public class Message extends org.jivesoftware.smack.packet.Message implements Packet {

	public void setExtensionType(int type) {
		ext().type = type;
	}

	public int getExtensionType() {
		Ext ext = getExtension(Ext.ELEMENT, Ext.NAMESPACE);
		return ext == null ? 0 : ext.type;
	}

	public void setExtension(String token) {
		ext().token = token;
	}

	public String getExtensionToken() {
		Ext ext = getExtension(Ext.ELEMENT, Ext.NAMESPACE);
		return ext == null ? null : ext.token;
	}

	public String getDate() {
		DelayInformation delay = getExtension("delay", "urn:xmpp:delay");
		return delay == null ? null : new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(delay.getStamp());
	}

	private Ext ext() {
		Ext ext = getExtension(Ext.ELEMENT, Ext.NAMESPACE);
		if (ext == null) {
			ext = new Ext();
			addExtension(ext);
		}
		return ext;
	}

	public static class Ext implements PacketExtension {
		public static final String ELEMENT = "ext";
		public static final String NAMESPACE = "http://im.example/protocol/message";

		int type;
		String token;

		@Override
		public String getElementName() {
			return ELEMENT;
		}

		@Override
		public String getNamespace() {
			return NAMESPACE;
		}

		@Override
		public CharSequence toXML() {
			XmlStringBuilder xml = new XmlStringBuilder();
			xml.halfOpenElement(ELEMENT).xmlnsAttribute(NAMESPACE).attribute("type", Integer.toString(type))
					.optAttribute("token", token).closeEmptyElement();
			return xml;
		}

		public static class Provider implements PacketExtensionProvider {
			@Override
			public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
				Ext ext = new Ext();
				try {
					ext.type = Integer.parseInt(parser.getAttributeValue("", "type"));
				} catch (NumberFormatException e) {
					ext.type = 0;
				}
				ext.token = parser.getAttributeValue("", "token");
				int depth = parser.getDepth();
				while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				}
				return ext;
			}
		}
	}
}
