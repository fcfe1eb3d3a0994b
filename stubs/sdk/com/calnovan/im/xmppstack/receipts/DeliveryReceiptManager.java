package com.calnovan.im.xmppstack.receipts;

import com.calnovan.im.xmppstack.PacketListener;
import com.calnovan.im.xmppstack.SmackException;
import com.calnovan.im.xmppstack.XMPPConnection;
import com.calnovan.im.xmppstack.filter.PacketTypeFilter;
import com.calnovan.im.xmppstack.packet.Message;
import com.calnovan.im.xmppstack.packet.Packet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for DeliveryReceiptManager of the maker's copy of Smack 4.0 (XEP-0184), done as Smack
 * 4.0.7's is: it tells its listeners of each receipt that comes in, now with the receipt's ret, time
 * and reason, and, with auto receipts on, answers each message that asks for a receipt with one that
 * carries ret and time (group messages are not answered).
 */
public class DeliveryReceiptManager {

	private static final Map<XMPPConnection, DeliveryReceiptManager> instances =
			new WeakHashMap<XMPPConnection, DeliveryReceiptManager>();

	private final Set<ReceiptReceivedListener> listeners = new CopyOnWriteArraySet<ReceiptReceivedListener>();
	private volatile boolean autoReceipts;

	private DeliveryReceiptManager(final XMPPConnection connection) {
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) throws SmackException.NotConnectedException {
				DeliveryReceipt dr = packet.getExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE);
				if (dr != null) {
					for (ReceiptReceivedListener l : listeners) {
						l.onReceiptReceived(packet.getFrom(), packet.getTo(), dr.getId(), dr.getRet(),
								dr.getTime(), dr.getReason());
					}
				}
				Message msg = (Message) packet;
				if (autoReceipts && msg.getType() != Message.Type.groupchat
						&& packet.getExtension(DeliveryReceiptRequest.ELEMENT, DeliveryReceipt.NAMESPACE) != null) {
					Message ack = new Message();
					ack.setTo(packet.getFrom());
					ack.addExtension(new DeliveryReceipt(packet.getPacketID(), true,
							new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()), null, null));
					connection.sendPacket(ack);
				}
			}
		}, new PacketTypeFilter(Message.class));
	}

	public static synchronized DeliveryReceiptManager getInstanceFor(XMPPConnection connection) {
		DeliveryReceiptManager manager = instances.get(connection);
		if (manager == null) {
			manager = new DeliveryReceiptManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	public void enableAutoReceipts() {
		autoReceipts = true;
	}

	public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
		listeners.add(listener);
	}
}
