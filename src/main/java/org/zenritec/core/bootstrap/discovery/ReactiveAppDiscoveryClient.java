package org.zenritec.core.bootstrap.discovery;

import reactor.core.publisher.Flux;

/** A reactive client of a discovery service. */
public interface ReactiveAppDiscoveryClient {

    String description();

    Flux<String> getServices();
}
