package com.calnovan.im.xmppstack;

import com.calnovan.im.xmppstack.filter.PacketFilter;
import com.calnovan.im.xmppstack.packet.IQ;
import com.calnovan.im.xmppstack.packet.Message;
import com.calnovan.im.xmppstack.packet.Packet;
import com.calnovan.im.xmppstack.packet.Presence;
import com.calnovan.im.xmppstack.receipts.DeliveryReceipt;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLErrorException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for XMPPConnection of the maker's copy of Smack 4.0: wraps a Smack 4.0.7 connection,
 * throws this package's exceptions and hands listeners and collectors this package's packets (the
 * message with its custom fields, the receipt with its extra attributes). A rejected login throws
 * SmackException.AuthException.
 */
public abstract class XMPPConnection {

	static {
		// Smack loads its own providers first; ours replace its receipt parser
		SmackConfiguration.getVersion();
		ProviderManager.addExtensionProvider(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE,
				new DeliveryReceipt.Provider());
		ProviderManager.addExtensionProvider(Message.Ext.ELEMENT, Message.Ext.NAMESPACE, new Message.Ext.Provider());
	}

	protected final org.jivesoftware.smack.XMPPConnection connection;
	private final Map<PacketListener, org.jivesoftware.smack.PacketListener> listeners =
			new HashMap<PacketListener, org.jivesoftware.smack.PacketListener>();
	private Roster roster;

	protected XMPPConnection(org.jivesoftware.smack.XMPPConnection connection) {
		this.connection = connection;
	}

	public String getUser() {
		return connection.getUser();
	}

	public boolean isConnected() {
		return connection.isConnected();
	}

	public boolean isAuthenticated() {
		return connection.isAuthenticated();
	}

	public void connect() throws SmackException, IOException, XMPPException {
		try {
			connection.connect();
		} catch (org.jivesoftware.smack.SmackException e) {
			throw SmackException.from(e);
		} catch (org.jivesoftware.smack.XMPPException e) {
			throw XMPPException.from(e);
		}
	}

	public void login(String username, String password) throws XMPPException, SmackException, IOException {
		try {
			connection.login(username, password);
		} catch (SASLErrorException e) {
			throw new SmackException.AuthException(e);
		} catch (org.jivesoftware.smack.SmackException e) {
			throw SmackException.from(e);
		} catch (org.jivesoftware.smack.XMPPException e) {
			throw XMPPException.from(e);
		}
	}

	public void disconnect() throws SmackException.NotConnectedException {
		try {
			connection.disconnect();
		} catch (org.jivesoftware.smack.SmackException.NotConnectedException e) {
			throw new SmackException.NotConnectedException(e);
		}
	}

	public void addConnectionListener(final ConnectionListener listener) {
		connection.addConnectionListener(new org.jivesoftware.smack.ConnectionListener() {
			@Override
			public void connected(org.jivesoftware.smack.XMPPConnection c) {
				listener.connected(XMPPConnection.this);
			}

			@Override
			public void authenticated(org.jivesoftware.smack.XMPPConnection c) {
				listener.authenticated(XMPPConnection.this);
			}

			@Override
			public void connectionClosed() {
				listener.connectionClosed();
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				listener.connectionClosedOnError(e);
			}

			@Override
			public void reconnectingIn(int seconds) {
				listener.reconnectingIn(seconds);
			}

			@Override
			public void reconnectionSuccessful() {
				listener.reconnectionSuccessful();
			}

			@Override
			public void reconnectionFailed(Exception e) {
				listener.reconnectionFailed(e);
			}
		});
	}

	public void addPacketListener(final PacketListener listener, final PacketFilter filter) {
		org.jivesoftware.smack.PacketListener wrapper = new org.jivesoftware.smack.PacketListener() {
			@Override
			public void processPacket(org.jivesoftware.smack.packet.Packet packet)
					throws org.jivesoftware.smack.SmackException.NotConnectedException {
				Packet p = wrap(packet);
				if (p != null && (filter == null || filter.accept(p))) {
					try {
						listener.processPacket(p);
					} catch (SmackException.NotConnectedException e) {
						throw new org.jivesoftware.smack.SmackException.NotConnectedException();
					}
				}
			}
		};
		// Adding one listener twice registers two wrappers with Smack, so the listener gets each
		// packet twice and a removal drops only the later one; Smack's own connection keeps one
		// wrapper per listener and replaces it.
		synchronized (listeners) {
			listeners.put(listener, wrapper);
		}
		connection.addPacketListener(wrapper, null);
	}

	public void removePacketListener(PacketListener listener) {
		org.jivesoftware.smack.PacketListener wrapper;
		synchronized (listeners) {
			wrapper = listeners.remove(listener);
		}
		if (wrapper != null) {
			connection.removePacketListener(wrapper);
		}
	}

	public void sendPacket(Packet packet) throws SmackException.NotConnectedException {
		try {
			connection.sendPacket((org.jivesoftware.smack.packet.Packet) packet);
		} catch (org.jivesoftware.smack.SmackException.NotConnectedException e) {
			throw new SmackException.NotConnectedException(e);
		}
	}

	public synchronized Roster getRoster() {
		if (roster == null) {
			roster = new Roster(connection.getRoster());
		}
		return roster;
	}

	public PacketCollector createPacketCollector(final PacketFilter filter) {
		return new PacketCollector(connection.createPacketCollector(new org.jivesoftware.smack.filter.PacketFilter() {
			@Override
			public boolean accept(org.jivesoftware.smack.packet.Packet packet) {
				Packet p = wrap(packet);
				return p != null && filter.accept(p);
			}
		}));
	}

	public PacketCollector createPacketCollectorAndSend(IQ iq) throws SmackException.NotConnectedException {
		try {
			return new PacketCollector(connection.createPacketCollectorAndSend(iq));
		} catch (org.jivesoftware.smack.SmackException.NotConnectedException e) {
			throw new SmackException.NotConnectedException(e);
		}
	}

	/**
	 * Smack parses messages and presences into its own classes: copy them into ours. IQs parsed by
	 * our providers are ours already.
	 */
	static Packet wrap(org.jivesoftware.smack.packet.Packet packet) {
		if (packet == null || packet instanceof Packet) {
			return (Packet) packet;
		}
		org.jivesoftware.smack.packet.Packet copy;
		if (packet instanceof org.jivesoftware.smack.packet.Message) {
			org.jivesoftware.smack.packet.Message src = (org.jivesoftware.smack.packet.Message) packet;
			Message m = new Message();
			m.setType(src.getType());
			m.setThread(src.getThread());
			m.setLanguage(src.getLanguage());
			for (org.jivesoftware.smack.packet.Message.Subject s : src.getSubjects()) {
				m.addSubject(s.getLanguage(), s.getSubject());
			}
			for (org.jivesoftware.smack.packet.Message.Body b : src.getBodies()) {
				m.addBody(b.getLanguage(), b.getMessage());
			}
			copy = m;
		} else if (packet instanceof org.jivesoftware.smack.packet.Presence) {
			org.jivesoftware.smack.packet.Presence src = (org.jivesoftware.smack.packet.Presence) packet;
			Presence p = new Presence(Presence.Type.valueOf(src.getType().name()));
			p.setStatus(src.getStatus());
			if (src.getPriority() != Integer.MIN_VALUE) {
				p.setPriority(src.getPriority());
			}
			p.setMode(src.getMode());
			p.setLanguage(src.getLanguage());
			copy = p;
		} else if (packet instanceof org.jivesoftware.smack.packet.IQ) {
			final CharSequence child = ((org.jivesoftware.smack.packet.IQ) packet).getChildElementXML();
			// Smack would hand on the parsed IQ itself; here an IQ of another class becomes a
			// plain IQ that keeps only its type, the common packet fields and the child XML as it
			// reads at this moment.
			IQ iq = new IQ() {
				@Override
				public CharSequence getChildElementXML() {
					return child;
				}
			};
			iq.setType(((org.jivesoftware.smack.packet.IQ) packet).getType());
			copy = iq;
		} else {
			return null;
		}
		copy.setPacketID(packet.getPacketID());
		copy.setTo(packet.getTo());
		copy.setFrom(packet.getFrom());
		copy.setError(packet.getError());
		copy.addExtensions(packet.getExtensions());
		return (Packet) copy;
	}
}
