// Stand-in for the RDC web service: a small local HTTP server that replaces the real service for
// development and tests. It answers the app's JSON endpoints under /mobile/RDCWebService.svc/ and
// the merchant resources at /mobile/{company}/RDC/merchant.js, from in-memory state seeded from
// stubs/host/rdc-data.json.
package stubs.rdcserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Usage: {@code RdcServer server = RdcServer.start(0, Paths.get("stubs/host/rdc-data.json"));}
 * then point the app at {@link #webServiceUrl()} and call {@link #stop()} when done.
 */
public final class RdcServer {
    public static final int DEFAULT_PORT = 8089;
    public static final Path DEFAULT_DATA_FILE = Paths.get("stubs/host/rdc-data.json");

    private static final String SERVICE_PREFIX = "/mobile/RDCWebService.svc/";
    private static final Pattern MERCHANT_PATH = Pattern.compile("/mobile/([^/]+)/RDC/merchant\\.js");

    private final HttpServer http;
    private final ExecutorService executor;
    private final RdcEndpoints endpoints;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private RdcServer(HttpServer http, ExecutorService executor, RdcEndpoints endpoints) {
        this.http = http;
        this.executor = executor;
        this.endpoints = endpoints;
    }

    /**
     * Starts a server on the given port (0 picks a free one) with state freshly seeded from
     * dataFile.
     */
    public static RdcServer start(int port, Path dataFile) throws IOException {
        RdcEndpoints endpoints = new RdcEndpoints(RdcData.load(dataFile));
        HttpServer http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rdc-stub-server");
            t.setDaemon(true);
            return t;
        });
        RdcServer server = new RdcServer(http, executor, endpoints);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** Stops listening and releases the port. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The port the server listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's web_service setting, e.g. http://localhost:8089/mobile/RDCWebService.svc. */
    public String webServiceUrl() {
        return "http://localhost:" + port() + "/mobile/RDCWebService.svc";
    }

    /** Ends every session and pending MFA step, so the next token-bearing call gets Auth-5201. */
    public void expireSessions() {
        endpoints.expireSessions();
    }

    /** Runs the server on port 8089 (or args[0]) with the data file stubs/host/rdc-data.json (or args[1]). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dataFile = args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA_FILE;
        RdcServer server = start(port, dataFile);
        System.out.println("RDC stand-in server listening on " + server.webServiceUrl()
                + " (merchant resources: http://localhost:" + server.port() + "/mobile/{company}/RDC/merchant.js),"
                + " seeded from " + dataFile.toAbsolutePath());
        // The executor threads are daemons, so keep the JVM alive until it is killed.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith(SERVICE_PREFIX)) {
                String endpoint = path.substring(SERVICE_PREFIX.length());
                if (!RdcEndpoints.ENDPOINTS.contains(endpoint)) {
                    sendText(exchange, 404, "Unknown endpoint: " + endpoint);
                } else if (!method.equals("POST")) {
                    exchange.getResponseHeaders().set("Allow", "POST");
                    sendText(exchange, 405, "Use POST for " + endpoint);
                } else {
                    JsonObject request = parseObject(exchange.getRequestBody());
                    if (request == null) sendText(exchange, 400, "The request body is not a JSON object.");
                    else sendJson(exchange, endpoints.call(endpoint, request));
                }
                return;
            }
            Matcher merchant = MERCHANT_PATH.matcher(path);
            if (merchant.matches()) {
                if (!method.equals("GET") && !method.equals("HEAD")) {
                    exchange.getResponseHeaders().set("Allow", "GET, HEAD");
                    sendText(exchange, 405, "Use GET for merchant resources");
                    return;
                }
                JsonObject resources = endpoints.merchant(merchant.group(1));
                if (resources == null) sendText(exchange, 404, "Unknown company: " + merchant.group(1));
                else sendJson(exchange, resources);
                return;
            }
            sendText(exchange, 404, "Not found: " + path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendText(exchange, 500, "Internal error: " + e);
        } finally {
            exchange.close();
        }
    }

    private static JsonObject parseObject(InputStream body) throws IOException {
        String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private void sendJson(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
