/*
 * Deprecated configuration that adds a TimerHealthIndicator built from the metrics timer settings;
 * it stays off unless management.health.timer.enabled is exactly "true".
 */
package org.zenritec.actuate.autoconfigure.health;

import io.micrometer.core.instrument.MeterRegistry;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.autoconfigure.metrics.ManagementMetricsProperties;
import org.zenritec.actuate.health.checker.TimerHealthIndicator;
import org.zenritec.monitor.metrics.MetricsLabel;

@Deprecated
@SpringBootConfiguration
@ConditionalOnClass({MeterRegistry.class, MetricsLabel.class})
@ConditionalOnProperty(name = "management.health.timer.enabled", havingValue = "true")
public class TimerHealthAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    protected TimerHealthIndicator timerHealthIndicator(ManagementMetricsProperties managementMetricsProperties) {
        // Reads the micrometer timer section from the injected ManagementMetricsProperties bean
        // and hands it to the indicator; an application's own TimerHealthIndicator bean stops this
        // one.
        return new TimerHealthIndicator(managementMetricsProperties.getMicrometer().getTimer());
    }

}
