/*
 * Adds a health indicator for the Nacos configuration center when conf-center support is enabled,
 * bootstrap is disabled, the HealthIndicator type is present and the nacos-config indicator is
 * switched on. Its ordering puts it after the conf-center bootstrap configuration and before
 * Spring Boot's endpoint auto-configuration.
 */
package org.zenritec.actuate.autoconfigure.nacos.confcenter;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.EndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.nacos.confcenter.NacosConfCenterHealthIndicator;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnSpringCloudBootstrapDisabled;
import org.zenritec.autoconfigure.nacos.condition.ConditionalOnNacosConfCenterEnabled;
import org.zenritec.autoconfigure.nacos.confcenter.NacosConfCenterBootstrapConfiguration;

@SpringBootConfiguration
@ConditionalOnNacosConfCenterEnabled
@ConditionalOnSpringCloudBootstrapDisabled
@AutoConfigureBefore( { EndpointAutoConfiguration.class } )
@ConditionalOnEnabledHealthIndicator( "nacos-config" )
@ConditionalOnClass( HealthIndicator.class )
@AutoConfigureAfter( NacosConfCenterBootstrapConfiguration.class )
public class NacosConfCenterHealthIndicatorAutoConfiguration {

    // The key nacos-config maps to management.health.nacos-config.enabled, which falls back to
    // management.health.defaults.enabled. An existing bean of this type replaces this default.
    @Bean
    @ConditionalOnMissingBean
    protected NacosConfCenterHealthIndicator nacosConfCenterHealthIndicator() {
        return new NacosConfCenterHealthIndicator();
    }
}
