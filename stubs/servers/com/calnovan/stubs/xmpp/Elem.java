package com.calnovan.stubs.xmpp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Part of the XMPP stand-in (see XmppServer): one XML element of a stanza, read with a pull parser
 * that does not process namespaces, so names keep their prefixes and xmlns declarations stay
 * ordinary attributes. Writing it back gives the element as it came, which is how unknown
 * children and attributes are passed on unchanged.
 */
final class Elem {

	final String name;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	/** Child elements (Elem) and text (String), in order. */
	final List<Object> kids = new ArrayList<Object>();

	Elem(String name) {
		this.name = name;
	}

	/** Reads the element whose start tag the parser is on, up to and including its end tag. */
	static Elem parse(XmlPullParser p) throws XmlPullParserException, IOException {
		Elem e = new Elem(p.getName());
		for (int i = 0; i < p.getAttributeCount(); i++) {
			e.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
		}
		while (true) {
			int ev = p.next();
			if (ev == XmlPullParser.START_TAG) {
				e.kids.add(parse(p));
			} else if (ev == XmlPullParser.TEXT) {
				e.kids.add(p.getText());
			} else if (ev == XmlPullParser.END_TAG) {
				return e;
			}
		}
	}

	String attr(String n) {
		return attrs.get(n);
	}

	/** Sets an attribute; a null value removes it. */
	Elem attr(String n, Object v) {
		if (v == null) {
			attrs.remove(n);
		} else {
			attrs.put(n, v.toString());
		}
		return this;
	}

	Elem add(Object kid) {
		kids.add(kid);
		return this;
	}

	List<Elem> children() {
		List<Elem> ret = new ArrayList<Elem>();
		for (Object o : kids) {
			if (o instanceof Elem) {
				ret.add((Elem) o);
			}
		}
		return ret;
	}

	/** The first child element, or null. */
	Elem first() {
		List<Elem> c = children();
		return c.isEmpty() ? null : c.get(0);
	}

	/** The first child element of that name and xmlns (null matches any), or null. */
	Elem child(String n, String xmlns) {
		for (Elem c : children()) {
			if (c.name.equals(n) && (xmlns == null || xmlns.equals(c.attr("xmlns")))) {
				return c;
			}
		}
		return null;
	}

	/** The text directly inside this element. */
	String text() {
		StringBuilder sb = new StringBuilder();
		for (Object o : kids) {
			if (o instanceof String) {
				sb.append(o);
			}
		}
		return sb.toString();
	}

	/** The text of a child element, or null when there is no such child. */
	String childText(String n) {
		Elem c = child(n, null);
		return c == null ? null : c.text();
	}

	/** A copy with its own attributes; the children are shared. */
	Elem copy() {
		Elem e = new Elem(name);
		e.attrs.putAll(attrs);
		e.kids.addAll(kids);
		return e;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"");
			escape(sb, a.getValue());
			sb.append('"');
		}
		if (kids.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Object o : kids) {
			if (o instanceof Elem) {
				((Elem) o).write(sb);
			} else {
				escape(sb, (String) o);
			}
		}
		sb.append("</").append(name).append('>');
	}

	private static void escape(StringBuilder sb, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
	}
}
