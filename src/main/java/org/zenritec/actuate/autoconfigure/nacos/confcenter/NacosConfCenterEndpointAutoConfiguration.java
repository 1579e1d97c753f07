/*
 * Registers the Nacos configuration-center actuator endpoint, built around the application
 * context, only when both class-level conditions match: conf-center enabled and bootstrap
 * disabled.
 */
package org.zenritec.actuate.autoconfigure.nacos.confcenter;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnEnabledEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.nacos.confcenter.NacosConfCenterEndpoint;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnSpringCloudBootstrapDisabled;
import org.zenritec.autoconfigure.nacos.condition.ConditionalOnNacosConfCenterEnabled;

@SpringBootConfiguration
@ConditionalOnNacosConfCenterEnabled
@ConditionalOnSpringCloudBootstrapDisabled
public class  NacosConfCenterEndpointAutoConfiguration {
    /**
     * Backs off when a NacosConfCenterEndpoint bean already exists or actuator endpoint settings
     * leave this endpoint disabled, so an application can supply its own.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnEnabledEndpoint(endpoint = NacosConfCenterEndpoint.class)
    protected NacosConfCenterEndpoint nacosConfCenterEndpoint(ApplicationContext applicationContext) {
        return new NacosConfCenterEndpoint(applicationContext);
    }
}
