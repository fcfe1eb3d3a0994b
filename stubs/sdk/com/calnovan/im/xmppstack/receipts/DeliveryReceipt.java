package com.calnovan.im.xmppstack.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for DeliveryReceipt of the maker's copy of Smack 4.0: Smack 4.0.7's XEP-0184 receipt with
 * the attributes it lacks: ret (delivered or not), time (when, yyyyMMddHHmmss), reason and errorcode
 * (set on the receipt that answers a friend request for a user who does not exist):
 * <pre>
 * &lt;received xmlns="urn:xmpp:receipts" id="ID" ret="true" time="20150102030405"/&gt;
 * </pre>
 */
public class DeliveryReceipt extends org.jivesoftware.smackx.receipts.DeliveryReceipt {

	private final boolean ret;
	private final String time;
	private final String reason;
	private final String errorcode;

	public DeliveryReceipt(String id, boolean ret, String time, String reason, String errorcode) {
		super(id);
		this.ret = ret;
		this.time = time;
		this.reason = reason;
		this.errorcode = errorcode;
	}

	boolean getRet() {
		return ret;
	}

	String getTime() {
		return time;
	}

	String getReason() {
		return reason;
	}

	public String getErrorcode() {
		return errorcode;
	}

	@Override
	public String toXML() {
		XmlStringBuilder xml = new XmlStringBuilder();
		xml.halfOpenElement(ELEMENT).xmlnsAttribute(NAMESPACE).attribute("id", getId())
				.attribute("ret", Boolean.toString(ret)).optAttribute("time", time)
				.optAttribute("reason", reason).optAttribute("errorcode", errorcode).closeEmptyElement();
		return xml.toString();
	}

	public static class Provider extends EmbeddedExtensionProvider {
		@Override
		protected PacketExtension createReturnExtension(String currentElement, String currentNamespace,
				Map<String, String> attributes, List<? extends PacketExtension> content) {
			return new DeliveryReceipt(attributes.get("id"), !"false".equals(attributes.get("ret")),
					attributes.get("time"), attributes.get("reason"), attributes.get("errorcode"));
		}
	}
}
