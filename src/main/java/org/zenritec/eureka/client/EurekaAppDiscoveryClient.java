package org.zenritec.eureka.client;

import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.shared.Application;

import reactor.core.publisher.Flux;

/** The services the Eureka client last fetched from the registry. */
public class EurekaAppDiscoveryClient {

    private final EurekaClient eurekaClient;

    public EurekaAppDiscoveryClient(EurekaClient eurekaClient) {
        this.eurekaClient = eurekaClient;
    }

    public String description() {
        return "Eureka Discovery Client";
    }

    public Flux<String> getServices() {
        return Flux.defer(() -> Flux.fromIterable(eurekaClient.getApplications().getRegisteredApplications()))
            .filter(application -> !application.getInstances().isEmpty())
            .map(Application::getName)
            .map(String::toLowerCase);
    }
}
