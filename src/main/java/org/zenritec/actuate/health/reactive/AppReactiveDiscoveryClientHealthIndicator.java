/*
 * Collects the client's services into one list and turns it into an UP health. The indicator's
 * name, which the composite contributor uses as its key, is the client's description.
 */
package org.zenritec.actuate.health.reactive;

import org.springframework.boot.actuate.health.Health;
import org.zenritec.autoconfigure.bootstrap.discovery.health.AppDiscoveryClientHealthIndicatorProperties;
import org.zenritec.core.bootstrap.discovery.ReactiveAppDiscoveryClient;

import reactor.core.publisher.Mono;

/** UP with the services the client lists, DOWN when listing them fails. */
public class AppReactiveDiscoveryClientHealthIndicator implements AppReactiveDiscoveryHealthIndicator {

    private final ReactiveAppDiscoveryClient discoveryClient;
    private final AppDiscoveryClientHealthIndicatorProperties properties;

    public AppReactiveDiscoveryClientHealthIndicator(ReactiveAppDiscoveryClient discoveryClient,
        AppDiscoveryClientHealthIndicatorProperties properties) {
        this.discoveryClient = discoveryClient;
        this.properties = properties;
    }

    @Override
    public String getName() {
        return discoveryClient.description();
    }

    @Override
    public Mono<Health> health() {
        // collectList waits for the flux to complete, so health emits once with the full list, and
        // an empty flux gives UP with an empty list; any Exception, including one thrown inside
        // map, becomes DOWN with the exception as detail.
        return discoveryClient.getServices().collectList().map(services -> {
            Health.Builder builder = Health.up();
            // The description detail is added only when the properties enable it.
            if (properties.isIncludeDescription()) {
                builder.withDetail("description", discoveryClient.description());
            }
            return builder.withDetail("services", services).build();
        }).onErrorResume(Exception.class, e -> Mono.just(Health.down(e).build()));
    }
}
