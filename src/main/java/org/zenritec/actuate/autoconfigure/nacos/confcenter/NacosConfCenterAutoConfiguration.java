/*
 * Registers a Nacos config-center actuator endpoint and health indicator as beans, each created
 * only when no bean of that type exists yet and its own condition holds. The class runs after the
 * org.zenritec.autoconfigure.nacos.confcenter auto-configuration and before Spring Boot's endpoint
 * auto-configuration.
 */
package org.zenritec.actuate.autoconfigure.nacos.confcenter;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.EndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnAvailableEndpoint;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.nacos.confcenter.NacosConfCenterEndpoint;
import org.zenritec.actuate.nacos.confcenter.NacosConfCenterHealthIndicator;

/**
 * The after-target is written fully qualified because it has the same simple name as this class.
 */
@SpringBootConfiguration
@AutoConfigureBefore(EndpointAutoConfiguration.class)
@AutoConfigureAfter(org.zenritec.autoconfigure.nacos.confcenter.NacosConfCenterAutoConfiguration.class)
public class NacosConfCenterAutoConfiguration {

    /**
     * With no arguments, both conditions take the endpoint type from the return type, so a
     * user-defined NacosConfCenterEndpoint bean replaces this one.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnAvailableEndpoint
    protected NacosConfCenterEndpoint nacosEndpoint() {
        return new NacosConfCenterEndpoint();
    }

    /**
     * Needs the actuator HealthIndicator class on the classpath and
     * management.health.nacos-config.enabled not set to false; if unset, the default health
     * setting decides.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnClass(name = { "org.springframework.boot.actuate.health.HealthIndicator" })
    @ConditionalOnEnabledHealthIndicator("nacos-config")
    protected NacosConfCenterHealthIndicator nacosConfigHealthIndicator() {
        return new NacosConfCenterHealthIndicator();
    }
}
