/*
 * Creates a strict Eureka reload health check around the EurekaClientService bean and also adds it
 * to the static ReloadHealthCheckManager, so it is both a context bean and part of the reload
 * checks.
 */
package org.zenritec.actuate.autoconfigure.eureka;

import com.netflix.config.ConfigurationManager;
import com.netflix.discovery.EurekaClient;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.eureka.client.EurekaClientService;
import org.zenritec.monitor.reload.EurekaClientStrictReloadHealthCheck;
import org.zenritec.monitor.reload.ReloadHealthCheck;
import org.zenritec.monitor.reload.ReloadHealthCheckManager;

@SpringBootConfiguration
@ConditionalOnBean(type = "org.zenritec.eureka.client.EurekaClientService")
@ConditionalOnClass({ReloadHealthCheck.class, EurekaClient.class, ConfigurationManager.class})
public class EurekaClientReloadAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    protected EurekaClientStrictReloadHealthCheck eureakHealthCheck(EurekaClientService eurekaClientService) {
        EurekaClientStrictReloadHealthCheck healthCheck = new EurekaClientStrictReloadHealthCheck(
            eurekaClientService);
        // Registration happens only when this method builds the bean, so a user-supplied
        // EurekaClientStrictReloadHealthCheck bean is not added to the manager by this code.
        ReloadHealthCheckManager.addHealthCheck(healthCheck);
        return healthCheck;
    }
}
