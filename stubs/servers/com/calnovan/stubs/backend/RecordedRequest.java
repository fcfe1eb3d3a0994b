/*
 * Turns an HttpExchange from the JDK's built-in HTTP server into an unmodifiable record of one
 * request. The read method lower-cases header names and keeps each name's first value, then reads
 * the whole body. It fills fields from one of three body kinds: a multipart body, where parts with
 * a file name go to files instead; a url-encoded form; or any other non-empty body that parses as
 * a JSON object or array, flattened to dotted keys. The constructor decodes query parameters from
 * the raw query. Route's matching also calls the normalize and decodeForm helpers, so it compares
 * paths and query text the same way.
 */
package com.calnovan.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in part: one request as the backend stand-in ({@link BackendServer}, standing in for every HTTP
 * server the app calls) received it, kept so that a test can read what the app sent.
 */
public class RecordedRequest {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Pattern NAME = Pattern.compile("(?i);\\s*name\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    /** A multipart part that carried a file name. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** "GET", "POST", "PUT", "DELETE"... */
    public final String method;
    /** The decoded path, as sent (repeated slashes kept). */
    public final String path;
    /** The query string as sent, or null. */
    public final String rawQuery;
    /** The local port the request came to. */
    public final int port;
    /** Header names in lower case, first value of each. */
    public final Map<String, String> headers;
    /** Decoded query parameters. */
    public final Map<String, String> query;
    /** Form fields, multipart text fields, or the JSON body flattened ("a.b", "list.0.c"). */
    public final Map<String, String> fields;
    /** Multipart parts with a file name. */
    public final List<Part> files;
    public final byte[] body;

    private RecordedRequest(String method, String path, String rawQuery, int port, Map<String, String> headers,
            Map<String, String> fields, List<Part> files, byte[] body) {
        this.method = method;
        this.path = path;
        this.rawQuery = rawQuery;
        this.port = port;
        this.headers = Collections.unmodifiableMap(headers);
        this.query = Collections.unmodifiableMap(decodeForm(rawQuery));
        this.fields = Collections.unmodifiableMap(fields);
        this.files = Collections.unmodifiableList(files);
        this.body = body;
    }

    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.US));
    }

    public String query(String name) {
        return query.get(name);
    }

    public String field(String name) {
        return fields.get(name);
    }

    public String bodyText() {
        return new String(body, UTF_8);
    }

    @Override
    public String toString() {
        return method + " " + path + (rawQuery == null ? "" : "?" + rawQuery);
    }

    static RecordedRequest read(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(Locale.US), e.getValue().get(0));
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = headers.get("content-type");
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.US);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        List<Part> files = new ArrayList<Part>();
        if (type.startsWith("multipart/")) {
            Matcher m = BOUNDARY.matcher(contentType);
            if (m.find()) {
                parseMultipart(body, m.group(1), fields, files);
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            fields.putAll(decodeForm(new String(body, UTF_8)));
        } else if (body.length > 0) {
            try {
                JsonElement json = JsonParser.parseString(new String(body, UTF_8));
                if (json.isJsonObject() || json.isJsonArray()) {
                    flatten("", json, fields);
                }
            } catch (RuntimeException notJson) {
                // a body that is neither form nor JSON is kept as bytes only
            }
        }
        return new RecordedRequest(exchange.getRequestMethod(), uri.getPath(), uri.getRawQuery(),
                exchange.getLocalAddress().getPort(), headers, fields, files, body);
    }

    /** Adds a leading "/" and counts repeated slashes as one. */
    static String normalize(String path) {
        if (path == null) {
            return "/";
        }
        return ("/" + path).replaceAll("/{2,}", "/");
    }

    static Map<String, String> decodeForm(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.length() == 0) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void flatten(String prefix, JsonElement e, Map<String, String> out) {
        String dot = prefix.length() == 0 ? "" : prefix + ".";
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                flatten(dot + entry.getKey(), entry.getValue(), out);
            }
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                flatten(dot + i, e.getAsJsonArray().get(i), out);
            }
        } else {
            out.put(prefix, e.isJsonNull() ? null : e.getAsString());
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, List<Part> files) {
        byte[] delimiter = ("--" + boundary).getBytes(Charset.forName("ISO-8859-1"));
        byte[] blank = "\r\n\r\n".getBytes(UTF_8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, UTF_8);
                byte[] data = Arrays.copyOfRange(body, Math.min(headEnd + 4, end), end);
                String disposition = null;
                String partType = null;
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.US);
                    if (lower.startsWith("content-disposition:")) {
                        disposition = line;
                    } else if (lower.startsWith("content-type:")) {
                        partType = line.substring("content-type:".length()).trim();
                    }
                }
                if (disposition != null) {
                    Matcher name = NAME.matcher(disposition);
                    Matcher fileName = FILENAME.matcher(disposition);
                    String n = name.find() ? name.group(1) : "";
                    if (fileName.find()) {
                        files.add(new Part(n, fileName.group(1), partType, data));
                    } else {
                        fields.put(n, new String(data, UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
