// Stand-in for the app's backend (the VIENNA.AT API and the servers of the bundled SDKs), which is not
// to be had: a small HTTP server on localhost. The URL strings of the resources (src/main/res/values/urls.xml)
// point at it. It serves the documents of its data folder (stubs/backend/data, the path of a request
// mapped to a file, ".json" or ".html" added where the path has none) and does the work of each call that
// carries input through the routes its areas register.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public final class Backend {

    public static final int PORT = 8095;
    public static final File DATA = new File("stubs/backend/data");

    private static HttpServer server;
    private static final TreeMap<String, Route> routes = new TreeMap<>();

    /** answers the requests of one path, or of every path below it when the path ends with "/" */
    public interface Route {
        Reply serve(Request request) throws Exception;
    }

    public static synchronized void start() throws IOException {
        // each Robolectric sandbox of the JVM has its own copy of this class and of the areas' state: the
        // sandbox that starts last serves, so that a test reads the state of the server that answers it
        Object serving = System.getProperties().get(Backend.class.getName());
        if (server != null && server == serving) {
            return;
        }
        if (serving instanceof HttpServer) {
            ((HttpServer) serving).stop(0);
        }
        // the areas register their routes here
        RadioServer.register();
        AditionAdServer.register();
        ZalleFenServer.register();
        Engagement.register();
        ApgEvents.register();
        Services.register();
        Weather.register();
        AdPages.register();
        Netmetrix.register();
        Articles.register();
        Townships.register();
        Accounts.register();
        PushService.register();
        Leserreporter.register();
        Thumbnails.register();
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException e) {
            return; // already served by another process (a running launcher)
        }
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.getProperties().put(Backend.class.getName(), server);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove(Backend.class.getName(), server);
            server = null;
        }
    }

    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Route route = find(request.path);
            reply = route != null ? route.serve(request) : Reply.file(request.path);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Route find(String path) {
        Route exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String prefix : routes.keySet()) {
            if (prefix.endsWith("/") && path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : routes.get(best);
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            // the request line arrives as ISO-8859-1: a client that sends a query's UTF-8 bytes unencoded is read as UTF-8
            String rawQuery = exchange.getRequestURI().getRawQuery();
            query = decode(rawQuery == null ? null : new String(rawQuery.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            headers = exchange.getRequestHeaders();
            body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? decode(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
        }

        /** a parameter of the query or of the form */
        public String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private static Map<String, String> decode(String encoded) {
            Map<String, String> values = new HashMap<>();
            if (encoded == null || encoded.isEmpty()) {
                return values;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return values;
        }

        private static byte[] read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", String.valueOf(json));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found");
        }

        /** the document of the data folder that the path names */
        public static Reply file(String path) throws IOException {
            for (String suffix : new String[]{"", ".json", ".html"}) {
                File file = new File(DATA, path + suffix);
                if (file.isFile()) {
                    return new Reply(200, type(file.getName()), Files.readAllBytes(file.toPath()));
                }
            }
            return notFound();
        }

        private static String type(String name) {
            if (name.endsWith(".json")) return "application/json; charset=utf-8";
            if (name.endsWith(".html")) return "text/html; charset=utf-8";
            if (name.endsWith(".png")) return "image/png";
            if (name.endsWith(".gif")) return "image/gif";
            if (name.endsWith(".jpg")) return "image/jpeg";
            if (name.endsWith(".m3u")) return "audio/x-mpegurl";
            return "application/octet-stream";
        }
    }

    /** the JSON document of the data folder at the given path (without ".json") */
    public static String document(String path) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, path + ".json").toPath()), StandardCharsets.UTF_8);
    }
}
