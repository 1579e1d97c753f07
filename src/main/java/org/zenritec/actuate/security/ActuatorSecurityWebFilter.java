/*
 * Applies the servlet filter's static permits rule to WebFlux exchanges, encoding the expected
 * credentials with the same encode method. Permitted exchanges continue down the chain, and the
 * rest get 401 with the Basic challenge.
 */
package org.zenritec.actuate.security;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;
import org.zenritec.actuate.util.ActuatorHelper;

import reactor.core.publisher.Mono;

/** {@link ActuatorSecurityServletFilter} on WebFlux. */
public class ActuatorSecurityWebFilter implements WebFilter {

    private final ActuatorHelper actuatorHelper;
    private final String credentials;

    public ActuatorSecurityWebFilter(ActuatorHelper actuatorHelper, String username, String token) {
        this.actuatorHelper = actuatorHelper;
        this.credentials = ActuatorSecurityServletFilter.encode(username, token);
    }

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
        ServerHttpRequest request = exchange.getRequest();
        // pathWithinApplication drops any context path, so the path is compared against the
        // actuator base path alone.
        if (ActuatorSecurityServletFilter.permits(actuatorHelper.getActuatorPath(),
                request.getPath().pathWithinApplication().value(), request.getHeaders().getFirst(HttpHeaders.AUTHORIZATION),
                credentials)) {
            return chain.filter(exchange);
        }
        // The status and header are set before setComplete, which commits an empty response. The
        // chain is not called, so the endpoint never runs.
        exchange.getResponse().setStatusCode(HttpStatus.UNAUTHORIZED);
        exchange.getResponse().getHeaders().set(HttpHeaders.WWW_AUTHENTICATE, ActuatorSecurityServletFilter.CHALLENGE);
        return exchange.getResponse().setComplete();
    }
}
