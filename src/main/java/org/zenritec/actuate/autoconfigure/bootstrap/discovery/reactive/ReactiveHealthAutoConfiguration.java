/*
 * Defines the reactive discovery client health indicator bean when discovery and reactive
 * discovery are enabled and the Spring Cloud bootstrap is disabled. It is ordered after the
 * composite reactive discovery client auto-configuration, so a client defined there is registered
 * first. It is ordered before ReactiveAppDiscoveryCommonsAutoConfiguration, whose composite
 * contributor depends on health indicator beans already being registered.
 */
package org.zenritec.actuate.autoconfigure.bootstrap.discovery.reactive;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.health.reactive.AppReactiveDiscoveryClientHealthIndicator;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnAppDiscoveryEnabled;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnAppDiscoveryHealthIndicatorEnabled;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnReactiveAppDiscoveryEnabled;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnSpringCloudBootstrapDisabled;
import org.zenritec.autoconfigure.bootstrap.discovery.composite.reactive.ReactiveCompositeAppDiscoveryClientAutoConfiguration;
import org.zenritec.autoconfigure.bootstrap.discovery.health.AppDiscoveryClientHealthIndicatorProperties;
import org.zenritec.core.bootstrap.discovery.ReactiveAppDiscoveryClient;

@SpringBootConfiguration
@ConditionalOnAppDiscoveryEnabled
@ConditionalOnReactiveAppDiscoveryEnabled
@ConditionalOnSpringCloudBootstrapDisabled
@EnableConfigurationProperties(AppDiscoveryClientHealthIndicatorProperties.class)
@AutoConfigureBefore(ReactiveAppDiscoveryCommonsAutoConfiguration.class)
@AutoConfigureAfter(ReactiveCompositeAppDiscoveryClientAutoConfiguration.class)
public class ReactiveHealthAutoConfiguration {

    /**
     * Only this method checks the health-indicator switch, so the properties binding above stays
     * enabled even when no indicator is created.
     */
    @Bean
    @ConditionalOnAppDiscoveryHealthIndicatorEnabled
    protected AppReactiveDiscoveryClientHealthIndicator simpleReactiveDiscoveryClientHealthIndicator(
        final AppDiscoveryClientHealthIndicatorProperties properties,
        final ReactiveAppDiscoveryClient reactiveAppDiscoveryClient
    ) {
        // The client is a required parameter, so creation fails if no ReactiveAppDiscoveryClient
        // bean is present.
        return new AppReactiveDiscoveryClientHealthIndicator(reactiveAppDiscoveryClient, properties);
    }

}
