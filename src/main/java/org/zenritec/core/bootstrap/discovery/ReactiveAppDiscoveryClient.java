package org.zenritec.core.bootstrap.discovery;

import reactor.core.publisher.Flux;

/** A reactive client of a discovery service. */
public interface ReactiveAppDiscoveryClient {

    /** A human-readable description of this client, e.g. for health output. */
    String description();

    /** The ids of the services the discovery service knows. */
    Flux<String> getServices();
}
