package com.calnovan.im.xmppstack.provider;

/**
 * Stand-in for ProviderManager of the maker's copy of Smack 4.0: registers IQ parsers with Smack
 * 4.0.7's ProviderManager.
 */
public final class ProviderManager {

	public static void addIQProvider(String elementName, String namespace, final IQProvider provider) {
		org.jivesoftware.smack.provider.ProviderManager.addIQProvider(elementName, namespace,
				new org.jivesoftware.smack.provider.IQProvider() {
					@Override
					public org.jivesoftware.smack.packet.IQ parseIQ(org.xmlpull.v1.XmlPullParser parser) throws Exception {
						return provider.parseIQ(parser);
					}
				});
	}
}
