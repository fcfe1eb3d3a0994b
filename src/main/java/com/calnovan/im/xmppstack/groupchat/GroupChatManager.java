package com.calnovan.im.xmppstack.groupchat;

import com.calnovan.im.xmppstack.Manager;
import com.calnovan.im.xmppstack.PacketListener;
import com.calnovan.im.xmppstack.SmackException;
import com.calnovan.im.xmppstack.XMPPConnection;
import com.calnovan.im.xmppstack.packet.Packet;
import com.calnovan.im.xmppstack.provider.ProviderManager;

/**
 * Registers GroupChat as the parser of the group service's replies. Every packet handed to this
 * listener is dropped; GroupChat's static methods collect their own replies.
 */
public class GroupChatManager extends Manager implements PacketListener {

	public GroupChatManager(XMPPConnection connection) {
		super(connection);
		ProviderManager.addIQProvider(GroupChat.ELEMENT_NAME, GroupChat.NAMESPACE, new GroupChat());
	}

	@Override
	public void processPacket(Packet packet)
			throws SmackException.NotConnectedException {
	}

}
