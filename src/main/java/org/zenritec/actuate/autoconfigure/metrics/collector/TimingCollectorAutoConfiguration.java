/*
 * Sets up timing collection when metrics are available and
 * management.metrics.micrometer.collector.timing.enabled is "true". A MetricsFacade wraps the
 * MeterRegistry. The TimingCollectorRunner receives the timing settings from the bound properties,
 * every TimingCollector bean in the context and that facade. The facade and runner beans each back
 * off when a bean of their type is already defined.
 */
package org.zenritec.actuate.autoconfigure.metrics.collector;

import io.micrometer.core.instrument.MeterRegistry;

import java.util.List;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.autoconfigure.metrics.ManagementMetricsProperties;
import org.zenritec.actuate.autoconfigure.metrics.condition.ConditionalOnMetricsAvailable;
import org.zenritec.monitor.metrics.collector.timing.TimingCollector;
import org.zenritec.monitor.metrics.collector.timing.TimingCollectorRunner;
import org.zenritec.monitor.metrics.micrometer.prometheus.MetricsFacade;

@SpringBootConfiguration
@ConditionalOnMetricsAvailable
@ConditionalOnProperty(value = "management.metrics.micrometer.collector.timing.enabled",
        havingValue = "true")
public class TimingCollectorAutoConfiguration {
    /**
     * Guarantees the injected collector list holds at least one element, so the runner can still
     * be created when no other collector beans exist; injecting a required List with no matching
     * beans fails.
     */
    @Bean
    protected TimingCollector emptyTimingCollector() {
        return new TimingCollector() {
            @Override
            public TimingCollector collect(final MetricsFacade metricsFacade) {
                // Leaves the facade untouched and returns itself, so it adds no meters.
                return this;
            }
        };
    }

    @Bean
    @ConditionalOnMissingBean
    protected MetricsFacade metricsFacade(final MeterRegistry meterRegistry) {
        return new MetricsFacade(meterRegistry);
    }

    @Bean
    @ConditionalOnMissingBean
    protected TimingCollectorRunner timingCollectorRunner(final ManagementMetricsProperties managementMetricsProperties,
                                                          final List<TimingCollector> collectors,
                                                          final MetricsFacade metricsFacade) {

        return new TimingCollectorRunner(managementMetricsProperties.getMicrometer()
                                                                    .getCollector()
                                                                    .getTiming(), collectors, metricsFacade);
    }
}
