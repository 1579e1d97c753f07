/*
 * Stand-in for the Sentinel dashboard (none is served by Maven Central), plain JDK, in memory, bound
 * to 127.0.0.1. It holds only the heartbeat endpoint that Sentinel's transport posts to:
 * POST /registry/machine with the form fields app, ip, port (and hostname, app_type, v, version)
 * keeps the machine that beats; GET /registry/machine lists the machines kept.
 * Run: java stubs/sentinel/SentinelDashboardStandIn.java [port, default 8858]
 */
package sentinel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class SentinelDashboardStandIn {

    /** The machines that beat, by app@ip:port, with the fields of their last heartbeat. */
    public final Map<String, Map<String, String>> machines = new ConcurrentHashMap<>();
    private final HttpServer server;

    public SentinelDashboardStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/registry/machine", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = new TreeMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : ((query == null ? "" : query) + "&" + read(exchange.getRequestBody())).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            if (form.get("app") == null || form.get("ip") == null || form.get("port") == null) {
                status = 400;
                answer = "app, ip and port are required";
            } else {
                form.put("lastHeartbeat", String.valueOf(System.currentTimeMillis()));
                machines.put(form.get("app") + "@" + form.get("ip") + ":" + form.get("port"), form);
                answer = "success";
            }
        } else {
            answer = machines.toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String text) throws IOException {
        return URLDecoder.decode(text, "UTF-8");
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = new SentinelDashboardStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8858).port();
        System.out.println("Sentinel dashboard stand-in on 127.0.0.1:" + port);
    }
}
