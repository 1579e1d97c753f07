/*
 * Stand-in for a Sentry server (none is on Maven Central): plain JDK, in memory, on 127.0.0.1.
 * The web API calls SentryAutoConfiguration makes (bearer token needed): get/create team, project
 * and client key, 404/201/200/409 from what it holds; GET .../{project}/events/ lists the events.
 * POST /api/{projectId}/store/ (plain JSON: its DSNs say so; key in X-Sentry-Auth) keeps an event.
 * Run: java stubs/sentry/SentryStandIn.java [port, default 9000]
 */
package sentry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentryStandIn {

    private static final String NOT_FOUND = "404 {\"detail\":\"not found\"}";

    /** By org/team, by org/project (its id), by project id, by project id. */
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
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String answer = answer(exchange, exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                body.hasNext() ? body.next() : "");
        byte[] bytes = answer.substring(4).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(HttpExchange exchange, String route, String body) {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String name = find("\"name\"\\s*:\\s*\"([^\"]+)\"", body);
        Matcher m;
        if ((m = match("POST /api/(\\d+)/store/", route)) != null) {
            String key = find("sentry_key=([^,\\s]+)", String.valueOf(exchange.getRequestHeaders().getFirst("X-Sentry-Auth")));
            if (!String.valueOf(keys.get(m.group(1))).contains("\"public\":\"" + key + "\"")) {
                return "403 {\"error\":\"unknown project or key\"}";
            }
            events.get(m.group(1)).add(body);
            return "200 " + json("id", find("\"event_id\"\\s*:\\s*\"([^\"]+)\"", body));
        } else if (!auth.startsWith("Bearer ") || auth.length() == 7) {
            return "401 {\"detail\":\"no credentials\"}";
        } else if ((m = match("GET /api/0/teams/([^/]+/[^/]+)/", route)) != null) {
            return teams.containsKey(m.group(1)) ? "200 " + teams.get(m.group(1)) : NOT_FOUND;
        } else if ((m = match("POST /api/0/organizations/([^/]+)/teams/", route)) != null) {
            // The slug is the posted name unchanged and any slug field in the body is ignored,
            // whereas Sentry takes a given slug or derives one from the name.
            return teams.putIfAbsent(m.group(1) + "/" + name, json("slug", name)) == null ? "201 " + json("slug", name)
                    : "409 {\"detail\":\"exists\"}";
        } else if ((m = match("GET /api/0/projects/([^/]+/[^/]+)/", route)) != null) {
            return projects.containsKey(m.group(1)) ? "200 " + json("id", projects.get(m.group(1))) : NOT_FOUND;
        } else if ((m = match("POST /api/0/teams/(([^/]+)/[^/]+)/projects/", route)) != null) {
            String id = String.valueOf(projects.size() + 1);
            if (!teams.containsKey(m.group(1))) {
                return NOT_FOUND;
            } else if (projects.putIfAbsent(m.group(2) + "/" + name, id) != null) {
                return "409 {\"detail\":\"exists\"}";
            }
            keys.put(id, new CopyOnWriteArrayList<>());
            events.put(id, new CopyOnWriteArrayList<>());
            return "201 " + json("id", id);
        } else if ((m = match("(GET|POST) /api/0/projects/([^/]+/[^/]+)/(keys|events)/", route)) != null) {
            String id = projects.get(m.group(2));
            if (id == null) {
                return NOT_FOUND;
            } else if (m.group(1).equals("POST") && m.group(3).equals("keys")) {
                String key = UUID.randomUUID().toString().replace("-", "");
                String dsn = "http://" + key + "@" + exchange.getRequestHeaders().getFirst("Host") + "/" + id;
                // The key carries only a public DSN, built from the request's Host header and with
                // compression off, whereas Sentry's keys also hold a secret and further DSN forms.
                keys.get(id).add(String.format("{\"name\":\"%s\",\"public\":\"%s\",\"dsn\":{\"public\":\"%s\"}}",
                        name, key, dsn + "?compression=false"));
                return "201 " + keys.get(id).get(keys.get(id).size() - 1);
            }
            // Events come back as the raw bodies that were stored, not as the processed events
            // Sentry lists.
            return "200 [" + String.join(",", (m.group(3).equals("keys") ? keys : events).get(id)) + "]";
        }
        return NOT_FOUND;
    }

    private static Matcher match(String regex, String route) {
        Matcher matcher = Pattern.compile(regex).matcher(route);
        return matcher.matches() ? matcher : null;
    }

    private static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String json(String name, String value) {
        return "{\"" + name + "\":\"" + value + "\"}";
    }

    public static void main(String[] args) throws IOException {
        new SentryStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
    }
}
