/*
 * Adds a health indicator for Nacos naming when discovery is enabled, bootstrap is disabled, the
 * HealthIndicator type is present and the nacos-discovery indicator is switched on. It is ordered
 * after NacosNamingAutoConfiguration and before Spring Boot's endpoint auto-configuration.
 */
package org.zenritec.actuate.autoconfigure.nacos.naming;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.EndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.nacos.naming.NacosNamingHealthIndicator;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnSpringCloudBootstrapDisabled;
import org.zenritec.autoconfigure.nacos.condition.ConditionalOnNacosDiscoveryEnabled;
import org.zenritec.autoconfigure.nacos.naming.NacosNamingAutoConfiguration;

@SpringBootConfiguration
@ConditionalOnNacosDiscoveryEnabled
@ConditionalOnSpringCloudBootstrapDisabled
@AutoConfigureBefore( { EndpointAutoConfiguration.class } )
@ConditionalOnEnabledHealthIndicator( "nacos-discovery" )
@ConditionalOnClass( HealthIndicator.class )
@AutoConfigureAfter( NacosNamingAutoConfiguration.class )
public class NacosNamingHealthIndicatorAutoConfiguration {
    // The key nacos-discovery maps to management.health.nacos-discovery.enabled, which falls back
    // to management.health.defaults.enabled. An existing bean of this type replaces this default.
    @Bean
    @ConditionalOnMissingBean
    protected NacosNamingHealthIndicator nacosNamingHealthIndicator() {
        return new NacosNamingHealthIndicator();
    }
}
