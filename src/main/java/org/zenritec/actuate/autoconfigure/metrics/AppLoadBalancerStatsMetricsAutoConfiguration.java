/*
 * Registers a StatsAppLoadBalancerLifecycle that is handed the application's MeterRegistry, but
 * only when metrics are available and spring.bootstrap.loadbalancer.stats.micrometer.enabled is
 * exactly "true"; without that property the bean is left out.
 */
package org.zenritec.actuate.autoconfigure.metrics;

import io.micrometer.core.instrument.MeterRegistry;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.autoconfigure.metrics.condition.ConditionalOnMetricsAvailable;
import org.zenritec.actuate.loadbalancer.stats.StatsAppLoadBalancerLifecycle;

@SpringBootConfiguration
@ConditionalOnMetricsAvailable
@ConditionalOnProperty(name = "spring.bootstrap.loadbalancer.stats.micrometer.enabled", havingValue = "true")
public class AppLoadBalancerStatsMetricsAutoConfiguration {

    /**
     * Skipped unless a MeterRegistry bean is already defined, so setting the property alone does
     * not create the lifecycle.
     */
    @Bean
    @ConditionalOnBean({ MeterRegistry.class })
    public StatsAppLoadBalancerLifecycle micrometerStatsLifecycle(final MeterRegistry meterRegistry) {
        return new StatsAppLoadBalancerLifecycle(meterRegistry);
    }
}
