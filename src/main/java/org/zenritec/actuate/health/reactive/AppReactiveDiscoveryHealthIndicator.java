package org.zenritec.actuate.health.reactive;

import org.springframework.boot.actuate.health.Health;

import reactor.core.publisher.Mono;

/**
 * The health of a discovery client under its name; shown inside the discovery composite, not on
 * its own.
 */
public interface AppReactiveDiscoveryHealthIndicator {

    String getName();

    Mono<Health> health();
}
