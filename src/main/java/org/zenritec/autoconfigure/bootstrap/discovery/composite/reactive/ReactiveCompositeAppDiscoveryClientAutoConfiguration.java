/*
 * Registers the composite reactive discovery client as the primary bean, so that injecting a
 * single reactive discovery type picks it over the individual clients. It applies only when both
 * discovery switches allow it.
 */
package org.zenritec.autoconfigure.bootstrap.discovery.composite.reactive;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnAppDiscoveryEnabled;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnReactiveAppDiscoveryEnabled;
import org.zenritec.core.bootstrap.discovery.ReactiveAppDiscoveryClient;
import org.zenritec.core.bootstrap.discovery.composite.reactive.ReactiveCompositeAppDiscoveryClient;

/** The composite over the discovery clients present; primary, so injected where one is asked for. */
@SpringBootConfiguration
@ConditionalOnAppDiscoveryEnabled
@ConditionalOnReactiveAppDiscoveryEnabled
public class ReactiveCompositeAppDiscoveryClientAutoConfiguration {

    @Bean
    @Primary
    public ReactiveCompositeAppDiscoveryClient reactiveCompositeAppDiscoveryClient(
        ObjectProvider<List<ReactiveAppDiscoveryClient>> discoveryClients) {
        // Spring gathers every ReactiveAppDiscoveryClient bean into the list; when there are none,
        // the supplier hands the composite an empty list instead of null.
        return new ReactiveCompositeAppDiscoveryClient(discoveryClients.getIfAvailable(Collections::emptyList));
    }
}
