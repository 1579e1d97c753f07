/*
 * A stand-in Nacos server for the tests and the example, written from the HTTP calls the Nacos 1.x
 * client makes (config get/publish/listen, instance register/beat/list, server status). Keeps
 * configs and instances in memory and binds 127.0.0.1 only. Run: java NacosServerStub.java [port]
 */
package org.zenritec.stubs.nacos;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NacosServerStub {

    /** tenant \2 group \2 data id -> content */
    private final Map<String, String> configs = new ConcurrentHashMap<>();

    /** namespace@@group@@service -> ip:port:cluster -> the registered fields and lastBeat */
    private final Map<String, Map<String, Map<String, String>>> services = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        System.out.println("Nacos stand-in on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8848).getAddress());
    }

    public static HttpServer start(int port) throws IOException {
        NacosServerStub stub = new NacosServerStub();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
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
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(9);
        Map<String, String> p = params(exchange);
        String configKey = p.getOrDefault("tenant", "") + '\2' + p.get("group") + '\2' + p.get("dataId");
        String service = p.getOrDefault("namespaceId", "public") + "@@" + p.get("serviceName");
        Map<String, Map<String, String>> instances = services.computeIfAbsent(service, k -> new ConcurrentHashMap<>());
        String id = p.get("ip") + ':' + p.get("port") + ':' + p.computeIfAbsent("clusterName", k -> "DEFAULT");
        Map<String, String> instance = instances.get(id);
        long now = System.currentTimeMillis();
        if (call.equals("GET /cs/configs")) {
            String content = configs.get(configKey);
            reply(exchange, content == null ? 404 : 200, content == null ? "config data not exist" : content);
        } else if (call.equals("POST /cs/configs")) {
            configs.put(configKey, p.get("content"));
            reply(exchange, 200, "true");
        } else if (call.equals("POST /cs/configs/listener")) {
            // long poll: answers once one has changed, at once if asked not to hang, else before the client's timeout
            long end = now + Long.parseLong(exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout")) - 500;
            boolean hangUp = exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout-No-Hangup") == null;
            String changed;
            // Each pass rereads the stored configs, with 100 ms sleeps in between, so a publish is
            // noticed up to that late, whereas Nacos holds the request and answers as soon as the
            // change is published.
            while ((changed = changed(p.get("Listening-Configs"))).isEmpty() && hangUp && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            reply(exchange, 200, URLEncoder.encode(changed, "UTF-8"));
        } else if (call.equals("POST /ns/instance")) {
            p.put("lastBeat", String.valueOf(now));
            instances.put(id, p);
            reply(exchange, 200, "ok");
        } else if (call.equals("PUT /ns/instance/beat")) {
            if (instance != null) {
                instance.put("lastBeat", String.valueOf(now));
            }
            // 20404 has the client register again
            reply(exchange, 200, "{\"clientBeatInterval\":5000,\"code\":" + (instance == null ? 20404 : 10200) + "}");
        } else if (call.equals("GET /ns/instance/list")) {
            StringBuilder hosts = new StringBuilder();
            // Lists every instance registered under the service and ignores the clusters and
            // healthyOnly parameters, which Nacos filters the hosts by.
            for (Map<String, String> i : instances.values()) {
                hosts.append(hosts.length() == 0 ? "" : ",").append("{\"ip\":\"").append(i.get("ip"))
                        .append("\",\"port\":").append(i.get("port")).append(",\"clusterName\":\"")
                        .append(i.get("clusterName")).append("\",\"serviceName\":\"").append(i.get("serviceName"))
                        .append("\",\"metadata\":").append(i.get("metadata")).append(",\"healthy\":")
                        .append(now - Long.parseLong(i.get("lastBeat")) < 15000).append('}');
            }
            reply(exchange, 200, "{\"name\":\"" + p.get("serviceName") + "\",\"clusters\":\"" + p.get("clusters")
                    + "\",\"cacheMillis\":10000,\"lastRefTime\":" + now + ",\"hosts\":[" + hosts + "]}");
        } else if (call.equals("GET /ns/operator/metrics")) {
            reply(exchange, 200, "{\"status\":\"UP\"}");
        } else {
            // Calls that Nacos serves but this stub lacks, such as deleting an instance or a
            // config, end here with a 404.
            reply(exchange, 404, "no such call: " + call);
        }
    }

    /** The entries of "dataId \2 group \2 md5 [\2 tenant] \1 ..." whose md5 is not the stored content's. */
    private String changed(String listening) throws Exception {
        StringBuilder changed = new StringBuilder();
        for (String entry : listening.split("\1")) {
            String[] f = entry.split("\2", -1);
            String tenant = f.length > 3 ? f[3] : "";
            String content = configs.get(tenant + '\2' + f[1] + '\2' + f[0]);
            String md5 = content == null ? "" : String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))));
            if (!f[2].equals(md5)) {
                changed.append(f[0]).append('\2').append(f[1]).append(tenant.isEmpty() ? "" : '\2' + tenant).append('\1');
            }
        }
        return changed.toString();
    }

    /** The query's and the form body's fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
