/*
 * Stand-in for the Sentinel dashboard (none is on Maven Central): plain JDK, in memory, on
 * 127.0.0.1. Only the heartbeat endpoint Sentinel's transport posts to: POST /registry/machine
 * (form fields app, ip, port, hostname, v, ...) keeps the machine that beats; GET lists them.
 * Run: java stubs/sentinel/SentinelDashboardStandIn.java [port, default 8858]
 */
package sentinel;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class SentinelDashboardStandIn {

    /** The machines that beat, by app@ip:port, with the fields of their last heartbeat. */
    public final Map<String, Map<String, String>> machines = new ConcurrentHashMap<>();
    private final HttpServer server;

    public SentinelDashboardStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/registry/machine", exchange -> {
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            Map<String, String> form = new TreeMap<>();
            for (String pair : (body.hasNext() ? body.next() : "").split("&")) {
                String[] field = pair.split("=", 2);
                form.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field.length > 1 ? field[1] : "", "UTF-8"));
            }
            String answer = machines.toString();
            if ("POST".equals(exchange.getRequestMethod())) {
                form.put("lastHeartbeat", String.valueOf(System.currentTimeMillis()));
                machines.put(form.get("app") + "@" + form.get("ip") + ":" + form.get("port"), form);
                answer = "success";
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new SentinelDashboardStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8858);
    }
}
