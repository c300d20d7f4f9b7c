// Replacement for the app's backend server (the real one can't be had here): a plain-Java HTTP server that
// answers the app's requests (see the URL templates in src/main/res/values/settings.xml) from the data files
// in stubs/backend/data and keeps what the app writes in memory. Each area of the app adds its requests as an
// Area. Run it alone with: java ... com.sollaro.stubs.backend.BackendServer [port]
package com.sollaro.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** The areas of the app the server answers for; each registers its paths. */
    static Area[] areas() {
        return new Area[]{
                new ConfigArea(),
                new AuthArea(),
                new QuotesArea(),
                new ChartArea(),
                new CalendarArea(),
                new CurrencyArea(),
                new ScreenerArea(),
                new SearchArea(),
                new InfoArea(),
                new NewsArea(),
                new MatrixArea(),
                new DetailsArea(),
                new LimitsArea(),
                new PushArea(),
                new WatchlistArea(),
                new PortfolioArea(),
        };
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public interface Area {
        void register(BackendServer server);
    }

    private final HttpServer httpServer;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public final Store store;
    private volatile int requestCount;
    private final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    private BackendServer(int port, File dataDir) throws IOException {
        store = new Store(dataDir);
        httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        httpServer.setExecutor(Executors.newFixedThreadPool(8));
        httpServer.createContext("/", this::dispatch);
        for (Area area : areas()) {
            area.register(this);
        }
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port, dataDir());
        server.httpServer.start();
        return server;
    }

    public void stop() {
        httpServer.stop(0);
        ((java.util.concurrent.ExecutorService) httpServer.getExecutor()).shutdownNow();
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public int getRequestCount() {
        return requestCount;
    }

    /** The requests answered so far (path and query), oldest first. */
    public java.util.List<String> requests() {
        return requests;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        requestCount++;
        requests.add(exchange.getRequestURI().toString());
        Response response;
        try {
            Request request = new Request(exchange);
            Handler handler = handlers.get(exchange.getRequestURI().getPath());
            response = handler == null ? Response.notFound(exchange.getRequestURI().getPath()) : handler.handle(request);
            AuthArea.sessionHeaders(store, request, response);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.xml("<R><Result errorNumber=\"1\"/>" + Xml.text(String.valueOf(e)) + "</R>");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.getResponseHeaders().set("Cache-Control", "max-age=0");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(200, response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    static File dataDir() {
        String dir = System.getProperty("backend.data");
        return new File(dir != null ? dir : "stubs/backend/data");
    }

    /** The port setting the app's URLs use (res/values/settings.xml, tt_backend_port). */
    public static int configuredPort() throws IOException {
        String settings = new String(Files.readAllBytes(new File("src/main/res/values/settings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"tt_backend_port\"[^>]*>(\\d+)<").matcher(settings);
        if (!m.find()) {
            throw new IOException("tt_backend_port not found in settings.xml");
        }
        return Integer.parseInt(m.group(1));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : configuredPort();
        start(port);
        System.out.println("backend stand-in on http://localhost:" + port + "/");
    }
}
