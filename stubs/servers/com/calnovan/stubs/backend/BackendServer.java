package com.calnovan.stubs.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for every HTTP server the app calls: SSO, O2O, house, P2P, payment, image and file servers,
 * the mall pages and update downloads. One small server on loopback (the JDK's HttpServer), on one main
 * port and any further ports (the O2O root is always reached on port 8080), all sharing one set of routes.
 * <p>
 * It holds no answers of its own: a run or test gives it a routes file ({@link #loadRoutes(File)}) and/or
 * adds routes from code ({@link #route(String, String)}). It keeps every request it is sent
 * ({@link #requests()}, {@link #lastRequest(String)}). Where no route matches, it does what the image and
 * file servers do: {@code POST .../submit} stores the uploaded file under a new id and answers
 * {@code {"fid","fileName","fileUrl","size"}}; a GET whose last path segment is a stored id
 * ({@code /img/<spec>/<fid>}, {@code /img/orig/<fid>}, {@code /img//<fid>}, {@code /<fid>}) serves the file back.
 * Anything else gets 404.
 * <p>
 * Routes file (JSON): {@code {"routes":[{"method":"GET","path":"/v1/user_get","query":{"uuid":"u1"},
 * "fields":{},"status":200,"contentType":"...","body":{...} or "text","bodyFile":"a.png"}],
 * "files":[{"fid":"ad1","file":"ad.png","contentType":"image/png"}]}} (see {@link Route}).
 * <p>
 * On its own: {@code BackendServer <routes.json> [port [more ports...]]}, default port 8080.
 */
public class BackendServer {
    public static final int DEFAULT_PORT = 8080;
    /** The loopback address it listens on: 127.0.0.1, or the system property stub.host (another 127.x address). */
    public static final String HOST = System.getProperty("stub.host", "127.0.0.1");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static class StoredFile {
        final String fileName;
        final String contentType;
        final byte[] data;

        StoredFile(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static class FileEntry {
        String fid;
        String file;
        String contentType;
    }

    private static class RoutesFile {
        List<Route> routes;
        List<FileEntry> files;
    }

    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final List<Route> routes = new ArrayList<Route>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<String, StoredFile>();
    private ExecutorService executor;
    private int port = -1;

    /** Starts listening on {@link #HOST}:{@code port} (0 = a free port, see {@link #getPort()}). */
    public synchronized BackendServer start(int port) throws IOException {
        this.port = bind(port);
        return this;
    }

    /** Listens on a further port too, with the same routes, files and request record. */
    public synchronized BackendServer listen(int port) throws IOException {
        bind(port);
        return this;
    }

    private int bind(int port) throws IOException {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                BackendServer.this.handle(exchange);
            }
        });
        server.setExecutor(executor);
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The main port. */
    public int getPort() {
        return port;
    }

    /** "http://HOST:port" of the main port; "${base}" in route bodies becomes this. */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + port;
    }

    /** Adds the routes and files of a routes file; "bodyFile" and "file" are relative to its folder. */
    public BackendServer loadRoutes(File routesFile) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(routesFile), UTF_8);
        try {
            return loadRoutes(reader, routesFile.getAbsoluteFile().getParentFile());
        } finally {
            reader.close();
        }
    }

    /** Adds the routes and files of a routes file read from {@code reader}; file names are relative to {@code dir}. */
    public BackendServer loadRoutes(Reader reader, File dir) throws IOException {
        RoutesFile loaded = new Gson().fromJson(reader, RoutesFile.class);
        if (loaded == null) {
            return this;
        }
        if (loaded.files != null) {
            for (FileEntry entry : loaded.files) {
                File file = new File(dir, entry.file);
                putFile(entry.fid, file.getName(), entry.contentType, readFile(file));
            }
        }
        if (loaded.routes != null) {
            for (Route route : loaded.routes) {
                route.server = this;
                if (route.bodyFile != null) {
                    route.bodyBytes = readFile(new File(dir, route.bodyFile));
                }
                addRoute(route);
            }
        }
        return this;
    }

    /** Starts a route; its {@code reply(...)} adds it. */
    public Route route(String method, String path) {
        return new Route(this, method, path);
    }

    synchronized void addRoute(Route route) {
        routes.add(route);
    }

    /** Stores a file as an upload would, under {@code fid} (null = a new id); returns the id. */
    public String putFile(String fid, String fileName, String contentType, byte[] data) {
        if (fid == null) {
            fid = UUID.randomUUID().toString();
        }
        if (contentType == null || contentType.startsWith("application/octet-stream")) {
            contentType = guessContentType(fileName);
        }
        files.put(fid, new StoredFile(fileName, contentType, data));
        return fid;
    }

    /** The bytes stored under {@code fid}, or null. */
    public byte[] file(String fid) {
        StoredFile stored = files.get(fid);
        return stored == null ? null : stored.data;
    }

    public List<RecordedRequest> requests() {
        return new ArrayList<RecordedRequest>(requests);
    }

    /** The requests to {@code path} (any query ignored; repeated slashes count as one), oldest first. */
    public List<RecordedRequest> requests(String path) {
        int q = path.indexOf('?');
        String wanted = RecordedRequest.normalize(q < 0 ? path : path.substring(0, q));
        List<RecordedRequest> list = new ArrayList<RecordedRequest>();
        for (RecordedRequest request : requests) {
            if (RecordedRequest.normalize(request.path).equals(wanted)) {
                list.add(request);
            }
        }
        return list;
    }

    /** The latest request to {@code path}, or null. */
    public RecordedRequest lastRequest(String path) {
        List<RecordedRequest> list = requests(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public void clearRequests() {
        requests.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            RecordedRequest request = RecordedRequest.read(exchange);
            requests.add(request);
            Route route = match(request);
            String last = request.path.substring(request.path.lastIndexOf('/') + 1);
            if (route != null) {
                send(exchange, request, route.status, route.contentType(), route.bytes(getBaseUrl()));
            } else if ("POST".equals(request.method) && "submit".equals(last)) {
                upload(exchange, request);
            } else if (("GET".equals(request.method) || "HEAD".equals(request.method)) && files.containsKey(last)) {
                StoredFile stored = files.get(last);
                send(exchange, request, 200, stored.contentType, stored.data);
            } else {
                send(exchange, request, 404, "text/plain;charset=UTF-8", "no route".getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized Route match(RecordedRequest request) {
        Route best = null;
        int bestScore = -1;
        for (Route route : routes) {
            int score = route.score(request);
            if (score >= 0 && score >= bestScore) {
                best = route;
                bestScore = score;
            }
        }
        return best;
    }

    /** The image and file servers' upload: every file part is stored; the reply names the first. */
    private void upload(HttpExchange exchange, RecordedRequest request) throws IOException {
        List<RecordedRequest.Part> parts = new ArrayList<RecordedRequest.Part>(request.files);
        if (parts.isEmpty() && request.fields.isEmpty() && request.body.length > 0) {
            String name = request.query("filename");
            parts.add(new RecordedRequest.Part("file", name, request.header("content-type"), request.body));
        }
        if (parts.isEmpty()) {
            send(exchange, request, 400, "application/json;charset=UTF-8",
                    "{\"error\":\"no file\"}".getBytes(UTF_8));
            return;
        }
        Map<String, Object> reply = null;
        for (RecordedRequest.Part part : parts) {
            String fid = putFile(null, part.fileName, part.contentType, part.data);
            if (reply == null) {
                reply = new LinkedHashMap<String, Object>();
                reply.put("fid", fid);
                reply.put("fileName", part.fileName);
                // the app's own sample reply (PostImageResponse) carries the id as fileUrl
                reply.put("fileUrl", fid);
                reply.put("size", part.data.length);
            }
        }
        send(exchange, request, 200, "application/json;charset=UTF-8", new Gson().toJson(reply).getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, RecordedRequest request, int status, String contentType,
            byte[] data) throws IOException {
        System.out.println("[backend] " + request.port + " " + request + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean empty = data.length == 0 || "HEAD".equals(request.method);
        exchange.sendResponseHeaders(status, empty ? -1 : data.length);
        if (!empty) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    static String guessContentType(String fileName) {
        String type = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
        return type == null ? "application/octet-stream" : type;
    }

    private static byte[] readFile(File file) throws IOException {
        return RecordedRequest.readAll(new FileInputStream(file));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: BackendServer <routes.json> [port [more ports...]]");
            System.exit(2);
        }
        BackendServer server = new BackendServer().loadRoutes(new File(args[0]));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        for (int i = 2; i < args.length; i++) {
            server.listen(Integer.parseInt(args[i]));
        }
        System.out.println("backend stand-in listening on " + server.getBaseUrl());
    }
}
