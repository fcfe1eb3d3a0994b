package com.calnovan.xinleju.common.view.im;

import com.calnovan.im.xmppstack.packet.Message;
import com.calnovan.stubs.backend.BackendServer;
import com.calnovan.stubs.xmpp.XmppServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A second IM user in a test: a plain Smack 4.0.7 client logged in to the XMPP stand-in, that answers the
 * app's user as another phone would. It keeps every stanza it receives.
 */
class Peer {

	final String user;
	final List<Packet> received = new CopyOnWriteArrayList<Packet>();
	private final XmppServer xmpp;
	private final XMPPTCPConnection conn;

	Peer(XmppServer xmpp, String user) throws Exception {
		this.xmpp = xmpp;
		this.user = user;
		xmpp.addUser(user, user + "-pw");
		ConnectionConfiguration config = new ConnectionConfiguration(BackendServer.HOST, xmpp.getPort(),
				xmpp.getDomain());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		conn = new XMPPTCPConnection(config);
		conn.connect();
		conn.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
		conn.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				received.add(packet);
			}
		}, null);
		conn.login(user, user + "-pw", "peer");
	}

	String jid(String uuid) {
		return uuid + "@" + xmpp.getDomain();
	}

	/** A friend request to the given user (presence subscribe with the request text). */
	void invite(String uuid, String text) throws Exception {
		Presence p = new Presence(Presence.Type.subscribe);
		p.setTo(jid(uuid));
		p.setStatus(text);
		conn.sendPacket(p);
	}

	/** Accepts the given user's request. */
	void accept(String uuid) throws Exception {
		Presence p = new Presence(Presence.Type.subscribed);
		p.setTo(jid(uuid));
		conn.sendPacket(p);
	}

	/** A message of the app's kind: type 1 text, 2-5 media with the uploaded file's token. */
	void send(String to, boolean group, int type, String body, String token) throws Exception {
		Message m = new Message();
		m.setTo(group ? to + "@group." + xmpp.getDomain() : jid(to));
		if (group) {
			m.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
		}
		m.setBody(body);
		m.setExtensionType(type);
		if (token != null) {
			m.setExtension(token);
		}
		conn.sendPacket(m);
	}

	/** The body of the last message received whose XML contains the given text, or null. */
	String lastMessage(String containing) {
		String found = null;
		for (Packet p : received) {
			if (p instanceof org.jivesoftware.smack.packet.Message && p.toXML().toString().contains(containing)) {
				found = p.toXML().toString();
			}
		}
		return found;
	}

	void stop() {
		try {
			conn.disconnect();
		} catch (Exception e) {
			// already closed
		}
	}

	/** Makes two users friends on the server before the app's user logs in: a request and its answer. */
	static void befriend(XmppServer xmpp, String appUser, String appPassword, final Peer friend) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(BackendServer.HOST, xmpp.getPort(),
				xmpp.getDomain());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		final XMPPTCPConnection me = new XMPPTCPConnection(config);
		me.connect();
		me.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
		me.login(appUser, appPassword, "setup");
		final String appJid = friend.jid(appUser);
		friend.invite(appUser, "");
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return me.getRoster().getEntry(friend.jid(friend.user)) != null;
			}
		});
		Presence p = new Presence(Presence.Type.subscribed);
		p.setTo(friend.jid(friend.user));
		me.sendPacket(p);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RosterEntry e = friend.conn.getRoster().getEntry(appJid);
				return e != null && e.getType() == RosterPacket.ItemType.both;
			}
		});
		me.disconnect();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the server did not answer");
			}
			Thread.sleep(10);
		}
	}
}
