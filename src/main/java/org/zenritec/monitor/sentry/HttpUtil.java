/*
 * Sends one HTTP request and reads the whole reply into a Response of status code and UTF-8 text.
 * The connection is opened and given the method, one timeout for both connecting and reading, the
 * headers and an optional body. It is then read and disconnected in finally, also when a step
 * throws.
 */
package org.zenritec.monitor.sentry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.util.StreamUtils;

/** A plain HTTP call over HttpURLConnection: the status and the body, error bodies included. */
public final class HttpUtil {

    private HttpUtil() {
    }

    public static Response send(String method, URL url, Map<String, String> headers, byte[] body,
            int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            // Each entry of the header map becomes a request property, so the map must not be
            // null.
            headers.forEach(connection::setRequestProperty);
            // A null body sends nothing; any other body, even an empty one, turns on output and is
            // written before the status is read.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // From 400 up the body sits in the error stream, where getInputStream would throw; a
            // null error stream gives an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(status, in == null ? "" : StreamUtils.copyToString(in, StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    public static class Response {

        private final int status;
        private final String body;

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public int getStatus() {
            return status;
        }

        public String getBody() {
            return body;
        }
    }
}
