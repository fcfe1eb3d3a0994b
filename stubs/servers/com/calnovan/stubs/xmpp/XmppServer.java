package com.calnovan.stubs.xmpp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the XMPP server of the app's IM engine (com.calnovan.im, on Smack 4.0.7), with the
 * app's own group service at "group.&lt;domain&gt;" (GroupService). Loopback only, state in memory.
 *
 * From a test:
 * <pre>
 *   XmppServer xmpp = new XmppServer("im.example", 0);   // domain, port (0: a free port)
 *   xmpp.addUser("uuid-a", "password-a");               // also possible while running
 *   xmpp.start();
 *   int port = xmpp.getPort();                          // 127.0.0.1:port
 *   ...
 *   xmpp.stop();                                        // closes every connection; threads are daemons
 * </pre>
 * On its own: {@code java -cp <test class path> com.calnovan.stubs.xmpp.XmppServer <port> <users file> [domain]},
 * the users file a java.util.Properties file of {@code user=password} lines. System property
 * {@code xmpp.stub.log=true} prints every stanza in and out.
 *
 * What it speaks:
 * <ul>
 * <li>Plain TCP stream, no STARTTLS offered; SASL PLAIN (user = local part of the JID); resource
 * binding (a second login on the same resource closes the older stream with a conflict error);
 * session; in-band registration (XEP-0077, also before login), which adds a user.</li>
 * <li>Roster (jabber:iq:roster), no versioning: get, set (name), remove (ends the friendship on
 * both sides). Items carry subscription none/both and ask="subscribe" (request sent, pending out)
 * or ask="in" (request received, pending in). Every change is pushed as an iq set to each bound
 * resource of its owner.</li>
 * <li>Presence subscribe to a user: both sides get their item pushed (ask subscribe / ask in), the
 * presence (with its status text) goes to the user, stored while the user is offline; the sender
 * gets a receipt message answering it (below). subscribed to a pending request: both items become
 * subscription="both", pushed to both, and the subscribed presence goes to the requester.
 * unsubscribe/unsubscribed: both items are removed, pushed, and the presence goes on. Presence
 * subscription stanzas are stamped from the sender's bare JID.</li>
 * <li>Messages to user@domain[/resource]: stamped from the sender's full JID and with a server
 * timestamp child {@code <delay xmlns='urn:xmpp:delay' from='domain' stamp='yyyy-MM-ddTHH:mm:ss.SSSZ'/>}
 * (XEP-0203, UTC), then delivered to the resource named (if available) or to every available
 * resource, or stored and delivered after the user's next initial presence. Every other attribute
 * and child goes on as it came.</li>
 * <li>Receipts from the server: a message carrying {@code <request xmlns='urn:xmpp:receipts'/>}, and
 * every subscribe presence (the engine waits for this answer to a friend request), is answered
 * with {@code <message from='domain' to='sender full JID'><received xmlns='urn:xmpp:receipts'
 * id='its id' ret='true' time='yyyyMMddHHmmss'/></message>} (time in the server's zone). When it
 * could not be delivered: ret='false' and reason='...', plus errorcode='404' for an unknown user.
 * Receipts between users (a received child sent by a client) are routed as ordinary messages;
 * those a client sends to a group address are dropped.</li>
 * <li>Group service: see GroupService.</li>
 * </ul>
 */
public class XmppServer {

	static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
	static final String NS_RECEIPTS = "urn:xmpp:receipts";
	static final String NS_ROSTER = "jabber:iq:roster";
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final boolean LOG = Boolean.getBoolean("xmpp.stub.log");

	final String domain;
	final String groupDomain;
	private final int requestedPort;
	private ServerSocket serverSocket;
	private Thread acceptThread;
	private final GroupService groups;
	private int counter;

	private final Map<String, String> users = new HashMap<String, String>();
	/** owner -> contact bare JID -> item */
	private final Map<String, Map<String, Item>> rosters = new HashMap<String, Map<String, Item>>();
	/** user -> stanzas kept while the user was offline */
	private final Map<String, List<Elem>> offline = new HashMap<String, List<Elem>>();
	private final List<Session> sessions = new ArrayList<Session>();

	static final class Item {
		String name;
		String subscription = "none";
		String ask;
	}

	public XmppServer(String domain, int port) {
		this.domain = domain;
		this.groupDomain = "group." + domain;
		this.requestedPort = port;
		this.groups = new GroupService(this);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: XmppServer <port> <users file: user=password lines> [domain]");
			System.exit(2);
		}
		XmppServer server = new XmppServer(args.length > 2 ? args[2] : "im.example", Integer.parseInt(args[0]));
		Properties p = new Properties();
		InputStream in = new FileInputStream(args[1]);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		for (String user : p.stringPropertyNames()) {
			server.addUser(user, p.getProperty(user));
		}
		server.start();
		System.out.println("XMPP stand-in for " + server.domain + " on 127.0.0.1:" + server.getPort());
		new CountDownLatch(1).await();
	}

	public synchronized void addUser(String user, String password) {
		users.put(node(user), password);
	}

	public synchronized boolean hasUser(String user) {
		return users.containsKey(node(user));
	}

	public String getDomain() {
		return domain;
	}

	public synchronized void start() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1")),
				requestedPort), 50);
		final ServerSocket ss = serverSocket;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!ss.isClosed()) {
					try {
						Socket s = ss.accept();
						Session session = new Session(s);
						Thread c = new Thread(session, "xmpp-stub-conn");
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "xmpp-stub-accept");
		t.setDaemon(true);
		t.start();
		acceptThread = t;
	}

	public synchronized int getPort() {
		return serverSocket.getLocalPort();
	}

	public synchronized void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			// already closed
		}
		try {
			// the listening socket is released only once the accept thread has left accept()
			if (acceptThread != null) {
				acceptThread.join(2000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (Session s : new ArrayList<Session>(sessions)) {
			s.send("</stream:stream>");
			s.close();
		}
	}

	// ---- addresses and small helpers ----

	static String bare(String jid) {
		int i = jid.indexOf('/');
		return i < 0 ? jid : jid.substring(0, i);
	}

	/** The local part of a JID, or the whole string when it has no '@', as {@link #node} gives it. */
	static String local(String jid) {
		String b = bare(jid);
		int i = b.indexOf('@');
		return node(i < 0 ? b : b.substring(0, i));
	}

	/** A user name as XMPP compares it: lower-cased, as nodeprep does. */
	static String node(String user) {
		return user.toLowerCase(Locale.ROOT);
	}

	/** The user a JID names on this server, or null. */
	String userOf(String jid) {
		if (jid == null) {
			return null;
		}
		String b = bare(jid);
		String u = local(b);
		return b.equalsIgnoreCase(u + "@" + domain) && users.containsKey(u) ? u : null;
	}

	String jidOf(String user) {
		return user + "@" + domain;
	}

	synchronized String nextId(String prefix) {
		return prefix + (++counter);
	}

	static String now(String pattern, boolean utc) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
		if (utc) {
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return f.format(new Date());
	}

	static Elem iqReply(Elem req, Session to, String type) {
		return new Elem("iq").attr("type", type).attr("id", req.attr("id")).attr("from", req.attr("to"))
				.attr("to", to.resource == null ? null : to.fullJid());
	}

	void result(Session s, Elem req, Elem child) {
		Elem r = iqReply(req, s, "result");
		if (child != null) {
			r.add(child);
		}
		s.send(r);
	}

	/** An error reply; type is cancel, modify, auth or wait. */
	void error(Session s, Elem req, String type, String condition) {
		Elem r = iqReply(req, s, "error");
		if (req.first() != null) {
			r.add(req.first());
		}
		r.add(new Elem("error").attr("type", type).add(new Elem(condition).attr("xmlns", NS_STANZAS)));
		s.send(r);
	}

	List<Session> sessionsOf(String user, boolean availableOnly) {
		List<Session> ret = new ArrayList<Session>();
		for (Session s : sessions) {
			if (user.equals(s.user) && s.resource != null && (s.available || !availableOnly)) {
				ret.add(s);
			}
		}
		return ret;
	}

	/**
	 * Delivers a stanza to a user: to the resource its 'to' names when that one is available, else to
	 * every available resource, else keeps it for the next initial presence.
	 */
	void deliver(String user, Elem stanza) {
		String to = stanza.attr("to");
		List<Session> targets = sessionsOf(user, true);
		for (Session s : targets) {
			if (to != null && to.equals(s.fullJid())) {
				s.send(stanza);
				return;
			}
		}
		for (Session s : targets) {
			s.send(stanza);
		}
		if (targets.isEmpty()) {
			List<Elem> q = offline.get(user);
			if (q == null) {
				q = new ArrayList<Elem>();
				offline.put(user, q);
			}
			q.add(stanza);
		}
	}

	/** The receipt message with which the server answers a message or a subscribe presence. */
	void receipt(Session s, String id, String reason, String errorcode) {
		if (id == null) {
			return;
		}
		Elem received = new Elem("received").attr("xmlns", NS_RECEIPTS).attr("id", id)
				.attr("ret", reason == null ? "true" : "false").attr("time", now("yyyyMMddHHmmss", false))
				.attr("reason", reason).attr("errorcode", errorcode);
		s.send(new Elem("message").attr("from", domain).attr("to", s.fullJid()).attr("id", nextId("rcpt"))
				.add(received));
	}

	static Elem delay(String from) {
		return new Elem("delay").attr("xmlns", "urn:xmpp:delay").attr("from", from)
				.attr("stamp", now("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true));
	}

	// ---- roster ----

	private Map<String, Item> roster(String user) {
		Map<String, Item> r = rosters.get(user);
		if (r == null) {
			r = new LinkedHashMap<String, Item>();
			rosters.put(user, r);
		}
		return r;
	}

	private Item item(String owner, String contact) {
		Map<String, Item> r = roster(owner);
		Item it = r.get(jidOf(contact));
		if (it == null) {
			it = new Item();
			r.put(jidOf(contact), it);
		}
		return it;
	}

	private static Elem itemElem(String jid, Item it) {
		if (it == null) {
			return new Elem("item").attr("jid", jid).attr("subscription", "remove");
		}
		return new Elem("item").attr("jid", jid).attr("name", it.name).attr("subscription", it.subscription)
				.attr("ask", it.ask);
	}

	/** Pushes the owner's item for the contact (its removal when it is gone) to each bound resource. */
	private void push(String owner, String contact) {
		String jid = jidOf(contact);
		Item it = roster(owner).get(jid);
		for (Session s : sessionsOf(owner, false)) {
			s.send(new Elem("iq").attr("type", "set").attr("id", nextId("push")).attr("to", s.fullJid())
					.add(new Elem("query").attr("xmlns", NS_ROSTER).add(itemElem(jid, it))));
		}
	}

	private void unfriend(String a, String b) {
		roster(a).remove(jidOf(b));
		roster(b).remove(jidOf(a));
		push(a, b);
		push(b, a);
	}

	private void handleRoster(Session s, Elem iq, Elem query) {
		if ("get".equals(iq.attr("type"))) {
			Elem q = new Elem("query").attr("xmlns", NS_ROSTER);
			for (Map.Entry<String, Item> e : roster(s.user).entrySet()) {
				q.add(itemElem(e.getKey(), e.getValue()));
			}
			result(s, iq, q);
			return;
		}
		Elem item = query.child("item", null);
		String contact = item == null ? null : userOf(item.attr("jid"));
		if (contact == null) {
			error(s, iq, "modify", "item-not-found");
			return;
		}
		result(s, iq, null);
		if ("remove".equals(item.attr("subscription"))) {
			unfriend(s.user, contact);
		} else {
			item(s.user, contact).name = item.attr("name");
			push(s.user, contact);
		}
	}

	// ---- stanzas of a logged-in session ----

	private void handlePresence(Session s, Elem p) {
		String type = p.attr("type");
		String to = p.attr("to");
		if (to == null) {
			if (type == null && !s.available) {
				s.available = true;
				List<Elem> q = offline.remove(s.user);
				if (q != null) {
					for (Elem e : q) {
						s.send(e);
					}
				}
			} else if ("unavailable".equals(type)) {
				s.available = false;
			}
			return;
		}
		String contact = userOf(to);
		if ("subscribe".equals(type)) {
			if (contact == null) {
				receipt(s, p.attr("id"), "user not found", "404");
				return;
			}
			Item mine = item(s.user, contact);
			Item theirs = item(contact, s.user);
			if (!"both".equals(mine.subscription)) {
				mine.ask = "subscribe";
				theirs.ask = "in";
			}
			push(s.user, contact);
			push(contact, s.user);
			deliver(contact, p.attr("from", jidOf(s.user)).attr("to", jidOf(contact)));
			receipt(s, p.attr("id"), null, null);
		} else if ("subscribed".equals(type) && contact != null) {
			Item mine = roster(s.user).get(jidOf(contact));
			if (mine == null || !"in".equals(mine.ask)) {
				return;
			}
			Item theirs = item(contact, s.user);
			mine.subscription = "both";
			theirs.subscription = "both";
			mine.ask = null;
			theirs.ask = null;
			push(s.user, contact);
			push(contact, s.user);
			deliver(contact, p.attr("from", jidOf(s.user)).attr("to", jidOf(contact)));
		} else if (("unsubscribe".equals(type) || "unsubscribed".equals(type)) && contact != null) {
			unfriend(s.user, contact);
			deliver(contact, p.attr("from", jidOf(s.user)).attr("to", jidOf(contact)));
		}
	}

	private void handleMessage(Session s, Elem m) {
		String to = m.attr("to");
		if (to == null) {
			return;
		}
		m.attr("from", s.fullJid());
		String id = m.child("request", NS_RECEIPTS) != null ? m.attr("id") : null;
		if (bare(to).endsWith("@" + groupDomain)) {
			if ("groupchat".equals(m.attr("type"))) {
				receipt(s, id, groups.fanOut(s.user, local(to), m), null);
			}
			return;
		}
		String user = userOf(to);
		if (user == null) {
			receipt(s, id, "user not found", "404");
			return;
		}
		m.add(delay(domain));
		deliver(user, m);
		receipt(s, id, null, null);
	}

	private void handleIq(Session s, Elem iq) {
		String type = iq.attr("type");
		if (!"get".equals(type) && !"set".equals(type)) {
			return; // results and errors, e.g. answers to roster pushes
		}
		Elem child = iq.first();
		String ns = child == null ? "" : child.attr("xmlns");
		String to = iq.attr("to");
		if (s.user != null && s.resource != null && groupDomain.equals(to)) {
			groups.handle(s, iq, child);
		} else if (to != null && !to.equals(domain) && !(s.user != null && bare(to).equals(jidOf(s.user)))) {
			error(s, iq, "cancel", "service-unavailable");
		} else if ("jabber:iq:register".equals(ns)) {
			register(s, iq, child);
		} else if (s.user == null) {
			error(s, iq, "auth", "not-authorized");
		} else if ("urn:ietf:params:xml:ns:xmpp-bind".equals(ns) && s.resource == null) {
			String res = child.childText("resource");
			s.resource = res == null || res.length() == 0 ? nextId("res") : res;
			for (Session old : sessionsOf(s.user, false)) {
				if (old != s && old.resource.equals(s.resource)) {
					old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
					old.close();
				}
			}
			result(s, iq, new Elem("bind").attr("xmlns", ns).add(new Elem("jid").add(s.fullJid())));
		} else if ("urn:ietf:params:xml:ns:xmpp-session".equals(ns) || "urn:xmpp:ping".equals(ns)) {
			result(s, iq, null);
		} else if (NS_ROSTER.equals(ns) && s.resource != null) {
			handleRoster(s, iq, child);
		} else {
			error(s, iq, "cancel", "service-unavailable");
		}
	}

	/** XEP-0077: the form asks for username and password; a set adds the user. */
	private void register(Session s, Elem iq, Elem query) {
		if ("get".equals(iq.attr("type"))) {
			result(s, iq, new Elem("query").attr("xmlns", "jabber:iq:register").add(new Elem("username"))
					.add(new Elem("password")));
			return;
		}
		String user = query.childText("username");
		user = user == null ? null : node(user);
		String password = query.childText("password");
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			error(s, iq, "modify", "not-acceptable");
		} else if (users.containsKey(user) && !user.equals(s.user)) {
			error(s, iq, "cancel", "conflict");
		} else {
			users.put(user, password);
			result(s, iq, null);
		}
	}

	/** SASL PLAIN: base64 of "authzid NUL user NUL password". Returns true on success. */
	private boolean auth(Session s, Elem auth) {
		String[] parts = {};
		if ("PLAIN".equals(auth.attr("mechanism"))) {
			try {
				parts = new String(Base64.getDecoder().decode(auth.text().trim()), UTF8).split("\u0000", -1);
			} catch (IllegalArgumentException e) {
				// not base64: refused below
			}
		}
		if (parts.length == 3 && parts[2].equals(users.get(local(parts[1])))) {
			s.user = local(parts[1]);
			s.send("<success xmlns='" + NS_SASL + "'/>");
			return true;
		}
		s.send("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
		return false;
	}

	/** Handles one top-level element; true when the stream must restart (after SASL success). */
	private synchronized boolean handle(Session s, Elem e) {
		if (LOG) {
			System.out.println("xmpp-stub <- " + s.user + ": " + e);
		}
		if (e.name.equals("auth") && s.user == null) {
			return auth(s, e);
		} else if (e.name.equals("iq")) {
			handleIq(s, e);
		} else if (s.resource == null) {
			return false; // messages and presences only once bound
		} else if (e.name.equals("presence")) {
			handlePresence(s, e);
		} else if (e.name.equals("message")) {
			handleMessage(s, e);
		}
		return false;
	}

	/** One client connection, on its own daemon thread. */
	final class Session implements Runnable {
		private final Socket socket;
		private Writer out;
		String user;
		String resource;
		boolean available;

		Session(Socket socket) {
			this.socket = socket;
		}

		String fullJid() {
			return jidOf(user) + "/" + resource;
		}

		void send(Object xml) {
			if (LOG) {
				System.out.println("xmpp-stub -> " + user + ": " + xml);
			}
			try {
				synchronized (this) {
					out.write(xml.toString());
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			synchronized (XmppServer.this) {
				sessions.remove(this);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		@Override
		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), UTF8);
				synchronized (XmppServer.this) {
					if (serverSocket.isClosed()) {
						socket.close();
						return; // accepted just before stop()
					}
					sessions.add(this);
				}
				Reader in = new InputStreamReader(socket.getInputStream(), UTF8);
				boolean restart = true;
				while (restart) {
					restart = false;
					XmlPullParser p = new MXParser();
					p.setInput(in);
					while (p.next() != XmlPullParser.START_TAG) {
						// the XML declaration, whitespace
					}
					openStream();
					while (!restart) {
						int ev = p.next();
						if (ev == XmlPullParser.END_TAG || ev == XmlPullParser.END_DOCUMENT) {
							send("</stream:stream>");
							return;
						}
						if (ev == XmlPullParser.START_TAG) {
							restart = handle(this, Elem.parse(p));
						}
					}
				}
			} catch (Exception e) {
				// the client went away, or stop()
				if (LOG) {
					System.out.println("xmpp-stub: " + user + " gone: " + e);
				}
			} finally {
				close();
			}
		}

		private void openStream() {
			StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
					+ "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
					+ " version='1.0' xml:lang='en' from='" + domain + "' id='" + nextId("stream") + "'>"
					+ "<stream:features>");
			if (user == null) {
				sb.append("<mechanisms xmlns='" + NS_SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
						+ "<register xmlns='http://jabber.org/features/iq-register'/>");
			} else {
				sb.append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
						+ "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>");
			}
			send(sb.append("</stream:features>"));
		}
	}
}
