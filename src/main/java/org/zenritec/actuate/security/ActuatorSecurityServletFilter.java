/*
 * A servlet filter that decides each request with the static permits check and otherwise answers
 * 401 with a Basic challenge. The expected credentials are encoded once, in the constructor.
 * permits and encode are static so that the WebFlux filter applies the same rule. The actuator
 * base path is read from ActuatorHelper on every request, not cached.
 */
package org.zenritec.actuate.security;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.filter.OncePerRequestFilter;
import org.zenritec.actuate.util.ActuatorHelper;

/**
 * Guards the actuator endpoints without Spring Security: health and prometheus are open, every
 * other actuator request needs HTTP Basic with the username and the token (401 otherwise). Other
 * paths pass untouched.
 */
public class ActuatorSecurityServletFilter extends OncePerRequestFilter {

    /**
     * This is sent as WWW-Authenticate so that clients retry with Basic credentials.
     */
    static final String CHALLENGE = "Basic realm=\"actuator\"";

    private final ActuatorHelper actuatorHelper;
    /**
     * Holds the Base64 of username:token, which is compared verbatim with what follows "Basic " in
     * the header.
     */
    private final String credentials;

    public ActuatorSecurityServletFilter(ActuatorHelper actuatorHelper, String username, String token) {
        this.actuatorHelper = actuatorHelper;
        this.credentials = encode(username, token);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        // The servlet path plus the path info gives the request path without the context path. For
        // example, servlet path /actuator/env with null path info stays /actuator/env.
        String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        if (permits(actuatorHelper.getActuatorPath(), path, request.getHeader(HttpHeaders.AUTHORIZATION), credentials)) {
            chain.doFilter(request, response);
            return;
        }
        response.setHeader(HttpHeaders.WWW_AUTHENTICATE, CHALLENGE);
        // sendError ends the response without calling the chain, so the endpoint never runs.
        response.sendError(HttpStatus.UNAUTHORIZED.value());
    }

    static String encode(String username, String token) {
        // For example, user and pass encode user:pass as dXNlcjpwYXNz.
        return Base64.getEncoder().encodeToString((username + ":" + token).getBytes(StandardCharsets.UTF_8));
    }

    /** Whether a request to the path with this Authorization header goes on. */
    static boolean permits(String actuatorPath, String path, String authorization, String credentials) {
        // The prefix check includes the trailing slash, so /actuatorx is not treated as an
        // actuator path. With base path /actuator, /actuator/env is guarded and /api/orders
        // passes.
        if (!path.equals(actuatorPath) && !path.startsWith(actuatorPath + "/")) {
            return true;
        }
        String endpoint = path.substring(actuatorPath.length());
        // /health/liveness is open as well, but /healthz and /prometheus/x still need credentials.
        if (endpoint.equals("/health") || endpoint.startsWith("/health/") || endpoint.equals("/prometheus")) {
            return true;
        }
        // The scheme is matched case-insensitively and the rest is trimmed, so "basic
        // dXNlcjpwYXNz" also passes.
        return authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)
                && credentials.equals(authorization.substring(6).trim());
    }
}
