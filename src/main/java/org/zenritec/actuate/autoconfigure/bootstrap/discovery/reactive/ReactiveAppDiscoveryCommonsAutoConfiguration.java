/*
 * Contributes actuator beans for reactive discovery: a composite health contributor that groups
 * every discovery health indicator bean, and a feature descriptor naming the reactive discovery
 * client and load balancer types. The outer class checks only that the Spring Cloud bootstrap is
 * disabled, and the nested class carries the remaining conditions. ReactiveHealthAutoConfiguration
 * is ordered before this class, so the beans it defines are already visible to the bean conditions
 * here.
 */
package org.zenritec.actuate.autoconfigure.bootstrap.discovery.reactive;

import java.util.Collection;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.bootstrap.discovery.health.reactive.ReactiveAppDiscoveryCompositeHealthContributor;
import org.zenritec.actuate.feature.HasFeatures;
import org.zenritec.actuate.health.reactive.AppReactiveDiscoveryHealthIndicator;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnAppDiscoveryEnabled;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnReactiveAppDiscoveryEnabled;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnSpringCloudBootstrapDisabled;
import org.zenritec.autoconfigure.bootstrap.discovery.health.AppDiscoveryClientHealthIndicatorProperties;
import org.zenritec.core.bootstrap.discovery.ReactiveAppDiscoveryClient;
import org.zenritec.core.bootstrap.loadbalancer.reactive.AppReactiveLoadBalancer;

@SpringBootConfiguration
@ConditionalOnSpringCloudBootstrapDisabled
public class ReactiveAppDiscoveryCommonsAutoConfiguration {

    /**
     * This configuration needs a ReactiveAppDiscoveryClient bean. The classpath check gives the
     * class name as a string, so the condition can be evaluated without loading the actuator
     * class.
     */
    @SpringBootConfiguration
    @ConditionalOnAppDiscoveryEnabled
    @ConditionalOnReactiveAppDiscoveryEnabled
    @ConditionalOnSpringCloudBootstrapDisabled
    @ConditionalOnBean(ReactiveAppDiscoveryClient.class)
    @ConditionalOnClass(name = "org.springframework.boot.actuate.health.ReactiveHealthIndicator")
    @EnableConfigurationProperties(AppDiscoveryClientHealthIndicatorProperties.class)
    protected static class ReactiveDiscoveryLoadBalancerConfiguration {

        /**
         * The composite is built unless spring.bootstrap.discovery.composite.enabled is set to
         * false. It is also built only when at least one AppReactiveDiscoveryHealthIndicator bean
         * exists, so the collection that Spring injects with all such beans is never empty.
         */
        @Bean
        @ConditionalOnProperty(value = "spring.bootstrap.discovery.composite.enabled", matchIfMissing = true)
        @ConditionalOnBean(AppReactiveDiscoveryHealthIndicator.class)
        public ReactiveAppDiscoveryCompositeHealthContributor reactiveDiscoveryClients(final Collection<AppReactiveDiscoveryHealthIndicator> indicators) {
            return new ReactiveAppDiscoveryCompositeHealthContributor(indicators);
        }

        /**
         * Unlike the composite, this bean has no property or indicator condition of its own, so it
         * is created whenever the nested configuration applies.
         */
        @Bean
        public HasFeatures reactiveCommonsFeatures() {
            return HasFeatures
                .abstractFeatures(ReactiveAppDiscoveryClient.class, AppReactiveLoadBalancer.class);
        }

    }


}
