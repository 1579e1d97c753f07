/*
 * Lists, as lower-case names, the applications in the Eureka client's local copy of the registry
 * that have at least one instance.
 */
package org.zenritec.eureka.client;

import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.shared.Application;

import org.zenritec.core.bootstrap.discovery.ReactiveAppDiscoveryClient;

import reactor.core.publisher.Flux;

/** The services the Eureka client last fetched from the registry. */
public class EurekaAppDiscoveryClient implements ReactiveAppDiscoveryClient {

    private final EurekaClient eurekaClient;

    public EurekaAppDiscoveryClient(EurekaClient eurekaClient) {
        this.eurekaClient = eurekaClient;
    }

    @Override
    public String description() {
        return "Eureka Discovery Client";
    }

    @Override
    public Flux<String> getServices() {
        // defer reads the applications at subscription time, so each subscriber sees the copy as
        // it is then; e.g. an application "ORDER-SERVICE" with no instances is skipped, with one
        // it is emitted as "order-service".
        return Flux.defer(() -> Flux.fromIterable(eurekaClient.getApplications().getRegisteredApplications()))
            .filter(application -> !application.getInstances().isEmpty())
            .map(Application::getName)
            .map(String::toLowerCase);
    }
}
