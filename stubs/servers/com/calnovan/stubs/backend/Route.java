package com.calnovan.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in part: one route of the backend stand-in ({@link BackendServer}), which stands in for every
 * HTTP server the app calls. A route holds no answer of its own: it is read from a routes file, or built
 * from code with {@link BackendServer#route(String, String)}.
 * <p>
 * Matching: {@code method} (null or "*" = any); {@code path} ("/v1/user_get"; a leading "/" is added,
 * repeated slashes count as one, a trailing "*" matches any rest, and a "?a=1&b" part adds query
 * constraints); {@code query} and {@code fields} (form, multipart text or JSON body fields, JSON flattened
 * to "a.b" and "list.0.c"): each name must be sent with that value, "*" = with any value. Of the routes
 * that match, the one with the most constraints answers; on a tie, the one added last.
 * <p>
 * Answer: {@code status} (default 200), {@code contentType}, and {@code body} (a JSON string is sent as
 * it is, an object or array as JSON; "${base}" is replaced by the server's base URL) or {@code bodyFile}
 * (a file, relative to the routes file, sent as bytes).
 */
public class Route {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    String method;
    String path;
    Map<String, String> query;
    Map<String, String> fields;
    int status = 200;
    String contentType;
    JsonElement body;
    String bodyFile;

    transient byte[] bodyBytes;
    transient BackendServer server;

    public Route() {
    }

    Route(BackendServer server, String method, String path) {
        this.server = server;
        this.method = method;
        this.path = path;
    }

    /** Adds a query constraint: the request must send {@code name} with {@code value} ("*" = any). */
    public Route query(String name, String value) {
        if (query == null) {
            query = new LinkedHashMap<String, String>();
        }
        query.put(name, value);
        return this;
    }

    /** Adds a body-field constraint (form, multipart text or flattened JSON field). */
    public Route field(String name, String value) {
        if (fields == null) {
            fields = new LinkedHashMap<String, String>();
        }
        fields.put(name, value);
        return this;
    }

    /** Answers with {@code body} (JSON unless {@code contentType} is set) and adds the route to its server. */
    public BackendServer reply(int status, String body) {
        this.status = status;
        this.body = body == null ? null : new JsonPrimitive(body);
        server.addRoute(this);
        return server;
    }

    /** Answers with {@code body} of the given content type and adds the route to its server. */
    public BackendServer reply(int status, String contentType, String body) {
        this.contentType = contentType;
        return reply(status, body);
    }

    /** Answers with bytes (an image, an APK, a PDF) and adds the route to its server. */
    public BackendServer reply(int status, String contentType, byte[] data) {
        this.status = status;
        this.contentType = contentType;
        this.bodyBytes = data;
        server.addRoute(this);
        return server;
    }

    /** -1 when the request does not match, else how specific the match is. */
    int score(RecordedRequest request) {
        if (method != null && !"*".equals(method) && !method.equalsIgnoreCase(request.method)) {
            return -1;
        }
        String p = path == null ? "*" : path;
        Map<String, String> wanted = new LinkedHashMap<String, String>();
        int q = p.indexOf('?');
        if (q >= 0) {
            wanted.putAll(RecordedRequest.decodeForm(p.substring(q + 1)));
            p = p.substring(0, q);
        }
        if (query != null) {
            wanted.putAll(query);
        }
        p = RecordedRequest.normalize(p);
        String requestPath = RecordedRequest.normalize(request.path);
        boolean exact = !p.endsWith("*");
        if (exact ? !p.equals(requestPath) : !requestPath.startsWith(p.substring(0, p.length() - 1))) {
            return -1;
        }
        if (!matches(wanted, request.query) || (fields != null && !matches(fields, request.fields))) {
            return -1;
        }
        int constraints = wanted.size() + (fields == null ? 0 : fields.size());
        return constraints * 4 + (exact ? 2 : 0) + (method == null || "*".equals(method) ? 0 : 1);
    }

    private static boolean matches(Map<String, String> wanted, Map<String, String> sent) {
        for (Map.Entry<String, String> e : wanted.entrySet()) {
            if (!sent.containsKey(e.getKey())) {
                return false;
            }
            String value = e.getValue();
            if (value != null && !"*".equals(value) && !value.equals(sent.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    String contentType() {
        if (contentType != null) {
            return contentType;
        }
        if (bodyBytes != null && bodyFile != null) {
            return BackendServer.guessContentType(bodyFile);
        }
        return bodyBytes != null ? "application/octet-stream" : "application/json;charset=UTF-8";
    }

    byte[] bytes(String baseUrl) {
        if (bodyBytes != null) {
            return bodyBytes;
        }
        if (body == null || body.isJsonNull()) {
            return new byte[0];
        }
        String text = body.isJsonPrimitive() ? body.getAsString() : body.toString();
        return text.replace("${base}", baseUrl).getBytes(UTF_8);
    }
}
