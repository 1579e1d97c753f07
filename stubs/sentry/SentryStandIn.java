/*
 * Stand-in for a Sentry server (none is served by Maven Central), plain JDK, in memory, bound to
 * 127.0.0.1. It holds the web API calls that SentryAutoConfiguration makes, each needing an
 * "Authorization: Bearer <token>" header, and answers from what it holds:
 *   GET  /api/0/teams/{org}/{team}/                 200 | 404
 *   POST /api/0/organizations/{org}/teams/          {"name"}: 201 | 409 when it exists
 *   GET  /api/0/projects/{org}/{project}/           200 | 404
 *   POST /api/0/teams/{org}/{team}/projects/        {"name","platform"}: 201 | 404 no team | 409
 *   GET  /api/0/projects/{org}/{project}/keys/      200 the client keys, each with dsn.public | 404
 *   POST /api/0/projects/{org}/{project}/keys/      {"name"}: 201 | 404
 *   GET  /api/0/projects/{org}/{project}/events/    200 the events stored for the project
 * and the store endpoint the Sentry client posts events to (gzip or plain JSON, the key in the
 * X-Sentry-Auth header): POST /api/{projectId}/store/ 200 | 403 unknown key | 404.
 * Run: java stubs/sentry/SentryStandIn.java [port, default 9000]
 */
package sentry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class SentryStandIn {

    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern KEY = Pattern.compile("sentry_key=([^,\\s]+)");

    /** Teams by org/team, projects by org/project (value: its id), client keys and events by project id. */
    public final Map<String, String> teams = new ConcurrentHashMap<>();
    public final Map<String, String> projects = new ConcurrentHashMap<>();
    public final Map<String, List<String>> keys = new ConcurrentHashMap<>();
    public final Map<String, List<String>> events = new ConcurrentHashMap<>();
    public final HttpServer server;

    public SentryStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(5).split("/");
        boolean post = "POST".equals(exchange.getRequestMethod());
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = read(in);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String answer;
        if (path.length == 2 && post && path[1].equals("store")) {
            answer = store(path[0], exchange.getRequestHeaders().getFirst("X-Sentry-Auth"), body);
        } else if (path.length < 4 || !path[0].equals("0")) {
            answer = "404 {\"detail\":\"not found\"}";
        } else if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
            answer = "401 {\"detail\":\"Authentication credentials were not provided.\"}";
        } else {
            String org = path[2];
            String id = org + "/" + path[3];
            String name = name(body);
            String what = path[1] + "/" + (path[1].equals("organizations") ? path[3] : path.length > 4 ? path[4] : "")
                    + (post ? " POST" : "");
            switch (what) {
            case "teams/":
                answer = teams.containsKey(id) ? "200 " + teams.get(id) : "404 {\"detail\":\"team not found\"}";
                break;
            case "organizations/teams POST":
                answer = name == null ? "400 {\"detail\":\"name is required\"}"
                        : teams.putIfAbsent(org + "/" + name, json("slug", name, "name", name)) == null
                                ? "201 " + teams.get(org + "/" + name) : "409 {\"detail\":\"team exists\"}";
                break;
            case "projects/":
                answer = projects.containsKey(id) ? "200 " + json("id", projects.get(id), "slug", path[3])
                        : "404 {\"detail\":\"project not found\"}";
                break;
            case "teams/projects POST":
                if (!teams.containsKey(id)) {
                    answer = "404 {\"detail\":\"team not found\"}";
                } else if (name == null || projects.containsKey(org + "/" + name)) {
                    answer = "409 {\"detail\":\"project exists or has no name\"}";
                } else {
                    projects.put(org + "/" + name, String.valueOf(projects.size() + 1));
                    keys.put(projects.get(org + "/" + name), new CopyOnWriteArrayList<>());
                    events.put(projects.get(org + "/" + name), new CopyOnWriteArrayList<>());
                    answer = "201 " + json("id", projects.get(org + "/" + name), "slug", name);
                }
                break;
            case "projects/keys":
            case "projects/keys POST":
            case "projects/events":
                String projectId = projects.get(id);
                if (projectId == null) {
                    answer = "404 {\"detail\":\"project not found\"}";
                } else if (what.equals("projects/events")) {
                    answer = "200 [" + String.join(",", events.get(projectId)) + "]";
                } else if (post) {
                    String key = UUID.randomUUID().toString().replace("-", "");
                    String dsn = "http://" + key + "@" + exchange.getRequestHeaders().getFirst("Host") + "/" + projectId;
                    keys.get(projectId).add(json("name", name, "public", key, "dsn", json("public", dsn)));
                    answer = "201 " + keys.get(projectId).get(keys.get(projectId).size() - 1);
                } else {
                    answer = "200 [" + String.join(",", keys.get(projectId)) + "]";
                }
                break;
            default:
                answer = "404 {\"detail\":\"not found\"}";
            }
        }
        byte[] bytes = answer.substring(4).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String store(String projectId, String auth, String event) {
        List<String> projectKeys = keys.get(projectId);
        if (projectKeys == null) {
            return "404 {\"detail\":\"project not found\"}";
        }
        Matcher key = KEY.matcher(auth == null ? "" : auth);
        if (!key.find() || projectKeys.stream().noneMatch(k -> k.contains("\"public\":\"" + key.group(1) + "\""))) {
            return "403 {\"error\":\"invalid api key\"}";
        }
        events.get(projectId).add(event);
        Matcher id = Pattern.compile("\"event_id\"\\s*:\\s*\"([^\"]*)\"").matcher(event);
        return "200 " + json("id", id.find() ? id.group(1) : "");
    }

    private static String name(String body) {
        Matcher matcher = NAME.matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** A JSON object of the name/value pairs; a value that is itself an object goes in as it is. */
    private static String json(String... pairs) {
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            String value = String.valueOf(pairs[i + 1]);
            fields.add("\"" + pairs[i] + "\":" + (value.startsWith("{") ? value : "\"" + value + "\""));
        }
        return "{" + String.join(",", fields) + "}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = new SentryStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9000).port();
        System.out.println("Sentry stand-in on 127.0.0.1:" + port);
    }
}
