/*
 * Wires Hystrix metrics into Micrometer: a HystrixEnhanceMetricsConfigurer bean is created and
 * then used as the factory for a HystrixEnhanceMetricsBinder. It runs after
 * MetricsAutoConfiguration and before CompositeMeterRegistryAutoConfiguration, and is on unless
 * management.metrics.hystrix.enabled is set to something other than "true".
 */
package org.zenritec.actuate.autoconfigure.hystrix;

import com.netflix.hystrix.strategy.HystrixPlugins;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.metrics.CompositeMeterRegistryAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.metrics.MetricsAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.zenritec.hystrix.metrics.HystrixEnhanceMetricsBinder;
import org.zenritec.hystrix.metrics.MicrometerHystrixMetricsPublisher;
import org.zenritec.hystrix.metrics.config.HystrixEnhanceMetricsConfigurer;

@SpringBootConfiguration
@AutoConfigureAfter(MetricsAutoConfiguration.class)
@AutoConfigureBefore(CompositeMeterRegistryAutoConfiguration.class)
@ConditionalOnClass(
    name = {"io.micrometer.core.instrument.MeterRegistry"},
    value = {MicrometerHystrixMetricsPublisher.class}
)
@ConditionalOnProperty(
    value = {"management.metrics.hystrix.enabled"},
    havingValue = "true",
    matchIfMissing = true
)
public class HystrixEnhanceMetricsAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    protected HystrixEnhanceMetricsConfigurer hystrixEnhanceMetricsConfigurer() {
        return new HystrixEnhanceMetricsConfigurer();
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnClass(
        value = {HystrixPlugins.class}
    )
    protected HystrixEnhanceMetricsBinder hystrixEnhanceMetricsBinder(
        HystrixEnhanceMetricsConfigurer hystrixEnhanceMetricsConfigurer) {
        // The binder comes from the configurer bean, so a replacement configurer also changes how
        // the binder is built.
        return hystrixEnhanceMetricsConfigurer.hystrixEnhanceMetricsBinder();
    }
}
