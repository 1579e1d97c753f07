/*
 * Registers a reactive discovery client health indicator bean, built from the application's
 * reactive discovery client and the bound health-indicator properties. The class-level conditions
 * decide whether the configuration applies at all, and the method-level conditions then gate the
 * single bean.
 */
package org.zenritec.actuate.autoconfigure.bootstrap.discovery.reactive;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.health.ReactiveHealthIndicator;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.health.reactive.AppReactiveDiscoveryClientHealthIndicator;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnAppDiscoveryEnabled;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnAppDiscoveryHealthIndicatorEnabled;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnReactiveAppDiscoveryEnabled;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnSpringCloudBootstrapDisabled;
import org.zenritec.autoconfigure.bootstrap.discovery.health.AppDiscoveryClientHealthIndicatorProperties;
import org.zenritec.core.bootstrap.discovery.ReactiveAppDiscoveryClient;

/**
 * The configuration applies only when discovery and reactive discovery are enabled, the Spring
 * Cloud bootstrap is disabled, and ReactiveHealthIndicator is on the classpath. The properties
 * class is enabled here so that it can be injected into the method below.
 */
@SpringBootConfiguration
@ConditionalOnAppDiscoveryEnabled
@ConditionalOnReactiveAppDiscoveryEnabled
@ConditionalOnSpringCloudBootstrapDisabled
@EnableConfigurationProperties(AppDiscoveryClientHealthIndicatorProperties.class)
@ConditionalOnClass(ReactiveHealthIndicator.class)
public class ReactiveAppDiscoveryClientHealthIndicatorAutoCOnfiguration {

    @Bean
    @ConditionalOnSpringCloudBootstrapDisabled
    @ConditionalOnAppDiscoveryHealthIndicatorEnabled
    protected AppReactiveDiscoveryClientHealthIndicator simpleReactiveDiscoveryClientHealthIndicator(
        final AppDiscoveryClientHealthIndicatorProperties properties,
        final ReactiveAppDiscoveryClient reactiveAppDiscoveryClient
    ) {
        // Both collaborators are required parameters from the container, so a
        // ReactiveAppDiscoveryClient bean has to exist for this method to succeed.
        return new AppReactiveDiscoveryClientHealthIndicator(reactiveAppDiscoveryClient, properties);
    }

}
