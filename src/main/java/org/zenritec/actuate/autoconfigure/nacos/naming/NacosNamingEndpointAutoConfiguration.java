/*
 * Registers the Nacos naming actuator endpoint when discovery is enabled and bootstrap is
 * disabled.
 */
package org.zenritec.actuate.autoconfigure.nacos.naming;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnEnabledEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.nacos.naming.NacosNamingEndpoint;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnSpringCloudBootstrapDisabled;
import org.zenritec.autoconfigure.nacos.condition.ConditionalOnNacosDiscoveryEnabled;

@SpringBootConfiguration
@ConditionalOnNacosDiscoveryEnabled
@ConditionalOnSpringCloudBootstrapDisabled
public class NacosNamingEndpointAutoConfiguration {

    /**
     * Built with no arguments; skipped if a NacosNamingEndpoint bean already exists or actuator
     * endpoint settings disable it.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnEnabledEndpoint(endpoint = NacosNamingEndpoint.class)
    protected NacosNamingEndpoint nacosNamingEndpoint() {
        return new NacosNamingEndpoint();
    }
}
