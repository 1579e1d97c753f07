/*
 * Asks each wrapped reactive discovery client for its service names and merges them into one Flux.
 */
package org.zenritec.core.bootstrap.discovery.composite.reactive;

import java.util.List;

import org.zenritec.core.bootstrap.discovery.ReactiveAppDiscoveryClient;

import reactor.core.publisher.Flux;

/** The services of all the given discovery clients, each once. */
public class ReactiveCompositeAppDiscoveryClient implements ReactiveAppDiscoveryClient {

    private final List<ReactiveAppDiscoveryClient> discoveryClients;

    public ReactiveCompositeAppDiscoveryClient(List<ReactiveAppDiscoveryClient> discoveryClients) {
        this.discoveryClients = discoveryClients;
    }

    @Override
    public String description() {
        return "Composite Reactive Discovery Client";
    }

    @Override
    public Flux<String> getServices() {
        // flatMap subscribes to all clients at once, so names arrive interleaved rather than
        // grouped by client; distinct keeps the first of each, e.g. "a","b" and "b","c" give a, b
        // and c in arrival order.
        return Flux.fromIterable(discoveryClients).flatMap(ReactiveAppDiscoveryClient::getServices).distinct();
    }
}
