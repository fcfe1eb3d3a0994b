package com.calnovan.im.xmppstack.groupchat;

import com.calnovan.im.xmppstack.Manager;
import com.calnovan.im.xmppstack.PacketListener;
import com.calnovan.im.xmppstack.SmackException;
import com.calnovan.im.xmppstack.XMPPConnection;
import com.calnovan.im.xmppstack.packet.Packet;

/**
 * Every packet handed to this listener is dropped; GroupChat's static methods collect their own
 * replies.
 */
public class GroupChatManager extends Manager implements PacketListener {

	public GroupChatManager(XMPPConnection connection) {
		super(connection);
	}

	@Override
	public void processPacket(Packet packet)
			throws SmackException.NotConnectedException {
	}

}
