/*
 * Registers Sentinel monitoring for actuator when Sentinel config is enabled, Spring Cloud
 * bootstrap is disabled and the listed Sentinel and endpoint classes are present. One properties
 * bean bound from the sentinel prefix is shared by the monitor endpoint and the health indicator.
 * Each bean backs off when the context already holds a bean of its type.
 */
package org.zenritec.actuate.autoconfigure.sentinel;

import com.alibaba.csp.sentinel.Env;
import com.alibaba.csp.sentinel.command.annotation.CommandMapping;
import com.alibaba.csp.sentinel.init.ParamFlowStatisticSlotCallbackInit;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnAvailableEndpoint;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.sentinel.SentinelMonitorEndpoint;
import org.zenritec.actuate.sentinel.SentinelMonitorHealthIndicator;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnSpringCloudBootstrapDisabled;
import org.zenritec.autoconfigure.sentinel.SentinelConfigProperties;
import org.zenritec.autoconfigure.sentinel.condition.ConditionalOnSentinelConfigEnabled;
import org.zenritec.sentinel.base.model.SentinelRule;

@SpringBootConfiguration
@ConditionalOnSentinelConfigEnabled
@ConditionalOnSpringCloudBootstrapDisabled
@ConditionalOnClass(
                    { Endpoint.class, Env.class, CommandMapping.class, ParamFlowStatisticSlotCallbackInit.class,
                            SentinelRule.class })
public class SentinelMonitorAutoConfiguration {

    // Binds every sentinel.* property onto this object; both beans below take it as a parameter.
    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(prefix = "sentinel")
    protected SentinelConfigProperties sentinelConfigProperties() {
        return new SentinelConfigProperties();
    }

    // Created only when the endpoint is enabled and exposed, as ConditionalOnAvailableEndpoint
    // checks.
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnAvailableEndpoint
    protected SentinelMonitorEndpoint sentinelEndPoint(SentinelConfigProperties sentinelConfigProperties) {
        return new SentinelMonitorEndpoint(sentinelConfigProperties);
    }

    // Spring Boot drops the HealthIndicator suffix from the bean name, so this shows up in health
    // output as sentinel-monitor. It can be turned off with
    // management.health.sentinel-monitor.enabled. It is given the bean factory as well as the
    // settings.
    @Bean("sentinel-monitorHealthIndicator")
    @ConditionalOnMissingBean
    @ConditionalOnEnabledHealthIndicator("sentinel-monitor")
    protected SentinelMonitorHealthIndicator sentinelHealthIndicator(
            DefaultListableBeanFactory beanFactory,
            SentinelConfigProperties sentinelConfigProperties) {
        return new SentinelMonitorHealthIndicator(beanFactory, sentinelConfigProperties);
    }

}
