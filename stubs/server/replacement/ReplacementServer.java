/*
 * Stands in for the app's servers, which cannot be had: the placeholder hosts that the code calls
 * (stubs/hosts maps them to this machine) are answered here, in-process, from the made-up data in
 * stubs/data/.
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement servers: port 80 (http) and 443 (https) of the address that the hosts setting
 * ({@code jdk.net.hosts.file}, normally stubs/hosts: 127.0.0.1) gives the app's hosts, in this process. A request goes
 * to the service registered for its Host header with the longest path prefix that starts its path.
 * <p>
 * Adding a service: write one class in this package that implements {@link HttpHandler} (the static
 * helpers here send JSON or bytes, read stubs/data/ and record a posted form), then add one line to
 * the static block below, e.g. {@code route(new FeedbackService(), "/feedback/", "api-push.kiosk.example");}.
 * Its hosts must be listed in stubs/hosts (which also puts them in the TLS key).
 * <p>
 * What clients post: a service stores each form with {@link #recordForm(String, HttpExchange)}; a
 * test reads them, oldest first, with {@link #recorded(String)} (the live list, so it may clear it).
 * Paid content opens for a token registered with {@link #grant(String, Integer...)}: the services
 * that issue tokens do so, or a test.
 * <p>
 * The https key is the key store that the JVM trusts ({@code javax.net.ssl.trustStore}), made by
 * keytool at build time. Ports 80 and 443 need root.
 */
public final class ReplacementServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final File DATA_DIR = new File("stubs/data");
    /** Set in the system properties to stop a running copy loaded by another class loader (Robolectric's sandbox). */
    private static final String STOP_KEY = "replacement.server.stop";

    /** Host + path prefix, e.g. "press-data.example/", to the service. */
    private static final Map<String, HttpHandler> routes = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<>();
    private static final Map<String, Set<Integer>> grants = new ConcurrentHashMap<>();
    private static final Map<String, JsonArray> data = new ConcurrentHashMap<>();

    static {
        route(new ContentService(), "/", "content.publisher.example", "content.newsstand.example",
                "content.kiosk.example", "press-data.example", "content.press.example", "catalog.example");
        route(new ImageService(), "/service_tbn2/", "images.press.example", "e.newsstand.example", "media.example");
        route(new AccountsService(), "/api/", "accounts.example");
        route(new PurchaseTokenService(), "/content/ContentService.svc/soap", "content.shop.example");
        route(new FeedbackService(), "/feedback/", "api-push.kiosk.example");
        route(new PushService(), "/device/", "push.example");
        route(new NpdService(), "/", "npd.kiosk.example");
        route(new NpdSearchService(), "/service/search.asmx", "search.kiosk-backend.example");
    }

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    private ReplacementServer() {
    }

    private static void route(HttpHandler service, String pathPrefix, String... hosts) {
        for (String host : hosts) {
            routes.put(host + pathPrefix, service);
        }
    }

    /** Starts both servers unless they run already. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        // A copy of this class in another class loader (a Robolectric sandbox) may still hold the ports.
        Object otherCopy = System.getProperties().get(STOP_KEY);
        if (otherCopy instanceof Runnable) {
            ((Runnable) otherCopy).run();
        }
        HttpsConfigurator tls = new HttpsConfigurator(sslContext());
        long giveUp = System.currentTimeMillis() + 120_000;
        while (http == null) {
            try {
                InetAddress loopback = InetAddress.getByName("content.kiosk.example");
                http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
                try {
                    https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                } catch (IOException e) {
                    http.stop(0);
                    http = null;
                    throw e;
                }
            } catch (BindException e) {
                // Another build on this machine may hold the ports for a while: wait for it. A refused permission is final.
                if (!String.valueOf(e.getMessage()).contains("in use") || System.currentTimeMillis() > giveUp) {
                    throw new IllegalStateException("The replacement servers cannot listen on ports 80 and 443"
                            + " (they need root, and no other process may hold them): " + e.getMessage(), e);
                }
                sleep();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        https.setHttpsConfigurator(tls);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "replacement-server");
            thread.setDaemon(true);
            return thread;
        });
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", ReplacementServer::dispatch);
            server.setExecutor(executor);
            server.start();
        }
        System.getProperties().put(STOP_KEY, (Runnable) ReplacementServer::stop);
    }

    /** Stops both servers if they run. */
    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        http = null;
        https = null;
        System.getProperties().remove(STOP_KEY);
    }

    private static void sleep() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext sslContext() {
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store == null) {
            throw new IllegalStateException("javax.net.ssl.trustStore is not set: the https key is that store (see surefire's argLine)");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(store)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(keyStore, password);
            // The JDK's own provider: Robolectric may put another one first.
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the https key " + store, e);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String target = host.toLowerCase() + exchange.getRequestURI().getRawPath();
            String best = null;
            for (String route : routes.keySet()) {
                if (target.startsWith(route) && (best == null || route.length() > best.length())) {
                    best = route;
                }
            }
            if (best == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("Нет службы для " + target).getBytes(StandardCharsets.UTF_8));
            } else {
                routes.get(best).handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Answers with a body of known length (no chunking: the image download compares it with Content-Length). */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** The rows of stubs/data/{@code name}.json (read once, leniently: it opens with a // comment), or null when there is no such file. */
    /** The content API's error envelope, {@code {"Error":{"Code","Description"}}}. */
    static JsonObject error(int code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("Description", description);
        JsonObject answer = new JsonObject();
        answer.add("Error", error);
        return answer;
    }

    static JsonArray data(String name) {
        File file = new File(DATA_DIR, name + ".json");
        if (!file.isFile()) {
            return null;
        }
        return data.computeIfAbsent(name, key -> {
            try {
                return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Reads a posted form ({@code k=v&...}, percent-encoded, chunked or not), records it under {@code service} and returns it. */
    static Map<String, String> recordForm(String service, HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        recorded(service).add(form);
        return form;
    }

    /** What clients posted to {@code service}, oldest first (live; a test may iterate it while clients post). */
    public static List<Map<String, String>> recorded(String service) {
        return records.computeIfAbsent(service, key -> new CopyOnWriteArrayList<Map<String, String>>());
    }

    /** Lets {@code token} (an id2 token or an rToken) read the paid content of these presses. */
    public static void grant(String token, Integer... pressIds) {
        grants.computeIfAbsent(token, key -> ConcurrentHashMap.newKeySet()).addAll(Arrays.asList(pressIds));
    }

    /** Forgets {@code token}, as a server that has lost it: an rToken is then "not found". */
    public static void revoke(String token) {
        grants.remove(token);
    }

    /** The presses that {@code token} opens, or null for a token never granted. */
    static Set<Integer> granted(String token) {
        return token == null ? null : grants.get(token);
    }
}
