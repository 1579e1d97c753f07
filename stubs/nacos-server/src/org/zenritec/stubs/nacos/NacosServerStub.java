/*
 * Stand-in for a Nacos server, written for this project's tests and example from the HTTP calls that
 * the Nacos 1.x client makes: config get/publish/listen and instance register/beat/list, plus the
 * server status. Configs and instances are kept in memory; it binds 127.0.0.1 only.
 * Run: java stubs/nacos-server/src/org/zenritec/stubs/nacos/NacosServerStub.java [port, default 8848]
 */
package org.zenritec.stubs.nacos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NacosServerStub {

    private static final long BEAT_TIMEOUT_MILLIS = 15000;

    /** tenant, group and data id joined by \u0002 -> content. */
    private final Map<String, String> configs = new ConcurrentHashMap<>();

    /** namespace@@group@@service -> ip:port:cluster -> instance. */
    private final Map<String, Map<String, Map<String, String>>> services = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8848);
        System.out.println("Nacos stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        NacosServerStub stub = new NacosServerStub();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "nacos-stub");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/nacos/v1/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, String.valueOf(e));
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/nacos/v1".length());
        String method = exchange.getRequestMethod();
        Map<String, String> p = params(exchange);
        String configKey = p.getOrDefault("tenant", "") + '\2' + p.getOrDefault("group", "DEFAULT_GROUP") + '\2'
                + p.get("dataId");
        if (path.equals("/cs/configs") && method.equals("GET")) {
            String content = configs.get(configKey);
            reply(exchange, content == null ? 404 : 200, content == null ? "config data not exist" : content);
        } else if (path.equals("/cs/configs") && method.equals("POST")) {
            configs.put(configKey, p.get("content"));
            synchronized (configs) {
                configs.notifyAll();
            }
            reply(exchange, 200, "true");
        } else if (path.equals("/cs/configs/listener")) {
            boolean hangUp = !"true".equals(exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout-No-Hangup"));
            String timeout = exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout");
            long deadline = System.currentTimeMillis() + (timeout == null ? 30000 : Long.parseLong(timeout)) - 500;
            String changed = changed(p.get("Listening-Configs"));
            synchronized (configs) {
                while (hangUp && changed.isEmpty() && System.currentTimeMillis() < deadline) {
                    configs.wait(Math.max(1, deadline - System.currentTimeMillis()));
                    changed = changed(p.get("Listening-Configs"));
                }
            }
            reply(exchange, 200, URLEncoder.encode(changed, "UTF-8"));
        } else if (path.startsWith("/ns/instance")) {
            String service = p.getOrDefault("namespaceId", "public") + "@@" + p.get("serviceName");
            String id = p.get("ip") + ':' + p.get("port") + ':' + p.getOrDefault("clusterName", "DEFAULT");
            Map<String, Map<String, String>> instances = services.computeIfAbsent(service, k -> new ConcurrentHashMap<>());
            if (path.equals("/ns/instance") && method.equals("POST")) {
                p.put("lastBeat", String.valueOf(System.currentTimeMillis()));
                instances.put(id, p);
                reply(exchange, 200, "ok");
            } else if (path.equals("/ns/instance/beat")) {
                Map<String, String> instance = instances.get(id);
                if (instance != null) {
                    instance.put("lastBeat", String.valueOf(System.currentTimeMillis()));
                }
                reply(exchange, 200, "{\"clientBeatInterval\":5000,\"code\":" + (instance == null ? 20404 : 10200) + "}");
            } else if (path.equals("/ns/instance/list")) {
                reply(exchange, 200, list(p, instances));
            } else {
                reply(exchange, 404, "no such api");
            }
        } else if (path.equals("/ns/operator/metrics")) {
            reply(exchange, 200, "{\"status\":\"UP\"}");
        } else {
            reply(exchange, 404, "no such api");
        }
    }

    /** Entries "dataId \2 group \2 md5 [\2 tenant] \1" whose md5 differs from the stored content's. */
    private String changed(String listening) throws Exception {
        StringBuilder changed = new StringBuilder();
        for (String entry : listening == null ? new String[0] : listening.split("\1")) {
            String[] f = entry.split("\2", -1);
            if (f.length < 3) {
                continue;
            }
            String tenant = f.length > 3 ? f[3] : "";
            String content = configs.get(tenant + '\2' + f[1] + '\2' + f[0]);
            if (!f[2].equals(content == null ? "" : md5(content))) {
                changed.append(f[0]).append('\2').append(f[1]).append(tenant.isEmpty() ? "" : '\2' + tenant).append('\1');
            }
        }
        return changed.toString();
    }

    private static String list(Map<String, String> p, Map<String, Map<String, String>> instances) {
        String clusters = p.getOrDefault("clusters", "");
        StringBuilder hosts = new StringBuilder();
        for (Map<String, String> i : instances.values()) {
            String cluster = i.getOrDefault("clusterName", "DEFAULT");
            boolean healthy = System.currentTimeMillis() - Long.parseLong(i.get("lastBeat")) < BEAT_TIMEOUT_MILLIS;
            if ((!clusters.isEmpty() && !Arrays.asList(clusters.split(",")).contains(cluster))
                    || (!healthy && "true".equals(p.get("healthyOnly")))) {
                continue;
            }
            hosts.append(hosts.length() == 0 ? "" : ",").append("{\"instanceId\":\"").append(i.get("ip")).append('#')
                    .append(i.get("port")).append('#').append(cluster).append('#').append(i.get("serviceName"))
                    .append("\",\"ip\":\"").append(i.get("ip")).append("\",\"port\":").append(i.get("port"))
                    .append(",\"weight\":").append(i.getOrDefault("weight", "1.0")).append(",\"healthy\":").append(healthy)
                    .append(",\"enabled\":").append(i.getOrDefault("enable", "true")).append(",\"ephemeral\":")
                    .append(i.getOrDefault("ephemeral", "true")).append(",\"clusterName\":\"").append(cluster)
                    .append("\",\"serviceName\":\"").append(i.get("serviceName")).append("\",\"metadata\":")
                    .append(i.getOrDefault("metadata", "{}")).append('}');
        }
        return "{\"name\":\"" + p.get("serviceName") + "\",\"clusters\":\"" + clusters + "\",\"cacheMillis\":10000,"
                + "\"lastRefTime\":" + System.currentTimeMillis() + ",\"checksum\":\"\",\"hosts\":[" + hosts + "]}";
    }

    /** The query string and, for a form body, its fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        for (String pairs : new String[] { query, body.toString("UTF-8") }) {
            for (String pair : pairs == null || pairs.isEmpty() ? new String[0] : pairs.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String md5(String content) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
