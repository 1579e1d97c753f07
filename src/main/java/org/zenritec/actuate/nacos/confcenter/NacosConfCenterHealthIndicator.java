/*
 * Resolves its beans from the application context at each check. When NacosConfCenterProperties is
 * present, it takes the health status from the string ConfigService.getServerStatus returns and
 * adds the server address. setApplicationContext must run before the first check.
 */
package org.zenritec.actuate.nacos.confcenter;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.zenritec.autoconfigure.nacos.confcenter.NacosConfCenterProperties;

import com.alibaba.nacos.api.config.ConfigService;

/**
 * Follows the config center's server status (UP or DOWN); UNKNOWN while the config center is off.
 */
public class NacosConfCenterHealthIndicator extends AbstractHealthIndicator implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Override
    protected void doHealthCheck(Health.Builder builder) {
        NacosConfCenterProperties properties = applicationContext.getBeanProvider(NacosConfCenterProperties.class)
                .getIfAvailable();
        if (properties == null) {
            builder.unknown();
            return;
        }
        // The raw server status string becomes the Status code as it is, so a value other than UP
        // or DOWN passes through unchanged. An exception thrown here is handled by
        // AbstractHealthIndicator, which reports DOWN.
        builder.status(applicationContext.getBean(ConfigService.class).getServerStatus())
                .withDetail("serverAddr", properties.getServerAddr());
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
