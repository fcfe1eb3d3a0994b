package com.calnovan.stubs.xmpp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the XMPP stand-in (see XmppServer): the app's own group service at "group.&lt;domain&gt;",
 * namespace http://im.example/protocol/group. Every request is an iq to that
 * address holding {@code <group xmlns=NS><op .../></group>}; the result comes from the same address
 * and holds the same wrapper with the op's element: the group's attributes for create, a copy of the
 * request's element for the others, the group list for get_group. Refusals are iq errors
 * (item-not-found, forbidden, not-allowed, bad-request).
 *
 * Group ids are 13 digits (a millisecond count). Members are kept as local parts and listed as
 * user@domain with affiliations owner or member. get_group answers replace='1' with every group of
 * the user unless its ver equals the service's version, which counts every change (then an empty
 * replace='0' answer). A groupchat message to gid@group.domain goes, from gid@group.domain/sender,
 * to every other member (stored while offline), never back to the sender.
 * Called with the XmppServer's lock held.
 */
final class GroupService {

	static final String NS = "http://im.example/protocol/group";

	private final XmppServer server;
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private long lastId;
	private int version = 1;

	static final class Group {
		String id, name, desc, isPublic, approval, createTime;
		int max;
		/** member -> "owner" or "member", the owner first */
		final Map<String, String> members = new LinkedHashMap<String, String>();
		final Map<String, String> nicks = new LinkedHashMap<String, String>();
		final Set<String> applicants = new HashSet<String>();
	}

	GroupService(XmppServer server) {
		this.server = server;
	}

	private void reply(XmppServer.Session s, Elem iq, Elem op) {
		server.result(s, iq, new Elem("group").attr("xmlns", NS).add(op));
	}

	private static String opt(String v, String dflt) {
		return v == null ? dflt : v;
	}

	private Elem createElem(Group g) {
		return new Elem("create").attr("group_id", g.id).attr("group_name", g.name).attr("desc", g.desc)
				.attr("public", g.isPublic).attr("approval", g.approval).attr("max", g.max);
	}

	void handle(XmppServer.Session s, Elem iq, Elem group) {
		Elem op = group == null || !NS.equals(group.attr("xmlns")) ? null : group.first();
		if (op == null) {
			server.error(s, iq, "modify", "bad-request");
			return;
		}
		String name = op.name.trim();
		if (name.equals("get_group")) {
			query(s, iq, op.attr("ver"));
			return;
		}
		String gid = op.attr("group_id");
		Group g = gid == null ? null : groups.get(gid);
		if (name.equals("create") && gid == null) {
			g = new Group();
			lastId = Math.max(lastId + 1, System.currentTimeMillis());
			g.id = String.valueOf(lastId);
			g.createTime = XmppServer.now("yyyyMMddHHmmss", false);
			g.members.put(s.user, "owner");
			update(g, op);
			groups.put(g.id, g);
			version++;
			reply(s, iq, createElem(g));
			return;
		}
		if (g == null) {
			server.error(s, iq, "cancel", "item-not-found");
			return;
		}
		boolean owner = "owner".equals(g.members.get(s.user));
		boolean member = g.members.containsKey(s.user);
		String jid = op.attr("jid");
		String user = jid == null ? null : XmppServer.local(jid);
		if (name.equals("apply")) {
			if (g.approval.equals("1")) {
				g.applicants.add(s.user);
			} else if (!member) {
				g.members.put(s.user, "member");
			}
		} else if (name.equals("invite") && member) {
			List<String> invited = new ArrayList<String>();
			for (Elem u : op.children()) {
				String id = XmppServer.local(u.text().trim());
				if (!server.hasUser(id)) {
					server.error(s, iq, "cancel", "item-not-found");
					return;
				}
				if (!g.members.containsKey(id) && !invited.contains(id)) {
					invited.add(id);
				}
			}
			if (g.members.size() + invited.size() > g.max) {
				server.error(s, iq, "cancel", "not-allowed");
				return;
			}
			for (String id : invited) {
				g.members.put(id, "member");
			}
		} else if (name.equals("nickname") && member) {
			g.nicks.put(s.user, op.attr("group_nickname"));
		} else if (name.equals("quit_group") && member && !owner) {
			g.members.remove(s.user);
		} else if (!owner) {
			server.error(s, iq, "auth", "forbidden");
			return;
		} else if (name.equals("create")) {
			update(g, op);
			version++;
			reply(s, iq, createElem(g));
			return;
		} else if (name.equals("delete")) {
			groups.remove(g.id);
		} else if (name.equals("allow_apply") && user != null && g.applicants.remove(user)) {
			g.members.put(user, "member");
		} else if (name.equals("deny_apply") && user != null && g.applicants.remove(user)) {
			// refused
		} else if (name.equals("delete_member") && user != null && "member".equals(g.members.get(user))) {
			g.members.remove(user);
		} else if (name.equals("set_admin") && user != null && "member".equals(g.members.get(user))) {
			g.members.put(s.user, "member");
			g.members.put(user, "owner");
		} else {
			server.error(s, iq, "cancel", "not-allowed");
			return;
		}
		version++;
		reply(s, iq, op);
	}

	/** Takes the attributes a create or update request gives. */
	private static void update(Group g, Elem op) {
		g.name = opt(op.attr("group_name"), opt(g.name, ""));
		g.desc = opt(op.attr("desc"), opt(g.desc, ""));
		g.isPublic = opt(op.attr("public"), opt(g.isPublic, "0"));
		g.approval = opt(op.attr("approval"), opt(g.approval, "0"));
		try {
			g.max = Integer.parseInt(op.attr("max"));
		} catch (NumberFormatException e) {
			g.max = g.max == 0 ? 100 : g.max;
		}
	}

	private void query(XmppServer.Session s, Elem iq, String ver) {
		String v = String.valueOf(version);
		Elem q = new Elem("get_group").attr("ver", v);
		if (v.equals(ver)) {
			reply(s, iq, q.attr("replace", "0"));
			return;
		}
		q.attr("replace", "1");
		for (Group g : groups.values()) {
			if (!g.members.containsKey(s.user)) {
				continue;
			}
			Elem ge = new Elem("groups").attr("group_id", g.id).attr("group_name", g.name).attr("desc", g.desc)
					.attr("public", g.isPublic).attr("approval", g.approval).attr("create_time", g.createTime)
					.attr("members_max", g.max).attr("replace", "1");
			for (Map.Entry<String, String> m : g.members.entrySet()) {
				ge.add(new Elem("item").attr("jid", server.jidOf(m.getKey()))
						.attr("nickname", opt(g.nicks.get(m.getKey()), "")).attr("affiliations", m.getValue()));
			}
			q.add(ge);
		}
		reply(s, iq, q);
	}

	/**
	 * Sends a groupchat message on to the other members. Returns null when sent, else the reason
	 * for the sender's receipt.
	 */
	String fanOut(String sender, String gid, Elem m) {
		Group g = groups.get(gid);
		if (g == null || !g.members.containsKey(sender)) {
			return "not a member";
		}
		m.attr("from", gid + "@" + server.groupDomain + "/" + sender).add(XmppServer.delay(server.groupDomain));
		for (String member : g.members.keySet()) {
			if (!member.equals(sender)) {
				server.deliver(member, m.copy().attr("to", server.jidOf(member)));
			}
		}
		return null;
	}
}
