/*
 * Registers a Nacos naming actuator endpoint and health indicator as beans, each only when no bean
 * of that type exists and its condition holds. The class runs after the
 * org.zenritec.autoconfigure.nacos.naming auto-configuration and before Spring Boot's endpoint
 * auto-configuration.
 */
package org.zenritec.actuate.autoconfigure.nacos.naming;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.EndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnAvailableEndpoint;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.nacos.naming.NacosNamingEndpoint;
import org.zenritec.actuate.nacos.naming.NacosNamingHealthIndicator;

/**
 * The after-target is fully qualified because it shares this class's simple name.
 */
@SpringBootConfiguration
@AutoConfigureBefore(EndpointAutoConfiguration.class)
@AutoConfigureAfter(org.zenritec.autoconfigure.nacos.naming.NacosNamingAutoConfiguration.class)
public class NacosNamingAutoConfiguration {

    /**
     * Both conditions infer NacosNamingEndpoint from the return type, so a user-defined bean of
     * that type replaces this one even though the method name says discovery.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnAvailableEndpoint
    protected NacosNamingEndpoint nacosDiscoveryEndpoint() {
        return new NacosNamingEndpoint();
    }

    /**
     * The health key is nacos-discovery, not naming, so management.health.nacos-discovery.enabled
     * set to false turns this indicator off.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnClass(name = { "org.springframework.boot.actuate.health.HealthIndicator" })
    @ConditionalOnEnabledHealthIndicator("nacos-discovery")
    protected NacosNamingHealthIndicator nacosDiscoveryHealthIndicator() {
        return new NacosNamingHealthIndicator();
    }
}
