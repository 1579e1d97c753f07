/*
 * Resolves NacosDiscoveryProperties and NamingService from the context at each check, uses the
 * result of getServerStatus as the health status, and adds the server address. Without the
 * properties bean it reports UNKNOWN and never touches NamingService.
 */
package org.zenritec.actuate.nacos.naming;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.zenritec.autoconfigure.nacos.naming.NacosDiscoveryProperties;

import com.alibaba.nacos.api.naming.NamingService;

/**
 * Follows the naming server's status (UP or DOWN); UNKNOWN while discovery is off.
 */
public class NacosNamingHealthIndicator extends AbstractHealthIndicator implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Override
    protected void doHealthCheck(Health.Builder builder) {
        NacosDiscoveryProperties properties = applicationContext.getBeanProvider(NacosDiscoveryProperties.class)
                .getIfAvailable();
        if (properties == null) {
            builder.unknown();
            return;
        }
        // The status string is used directly as the Status code. An exception from this call is
        // left to AbstractHealthIndicator, which reports DOWN.
        builder.status(applicationContext.getBean(NamingService.class).getServerStatus())
                .withDetail("serverAddr", properties.getServerAddr());
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
