/*
 * Registers the Eureka health indicator and the Eureka readiness handler as beans by overriding
 * the inherited EurekaClientHealthConfigurer factory methods and handing each call back to the
 * superclass, so the build logic stays in the parent and this class only adds Spring conditions.
 * The whole configuration is skipped unless eureka.enabled is exactly "true", every listed class
 * is on the classpath and both custom conditions match.
 */
package org.zenritec.actuate.autoconfigure.eureka;

import com.netflix.appinfo.EurekaInstanceConfig;
import com.netflix.config.ConfigurationManager;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaClientConfig;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.eureka.EurekaClientHealthConfigurer;
import org.zenritec.actuate.eureka.EurekaClientHealthIndicator;
import org.zenritec.actuate.eureka.EurekaReadinessHealthCheckHandler;
import org.zenritec.actuate.health.checker.ReadinessHealthCheckerProcessor;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnAppDiscoveryEnabled;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnSpringCloudBootstrapDisabled;
import org.zenritec.eureka.client.EurekaAppDiscoveryClient;

/**
 * The eureka.enabled condition has no matchIfMissing, so leaving the property unset turns all of
 * these beans off.
 */
@SpringBootConfiguration
@ConditionalOnAppDiscoveryEnabled
@ConditionalOnSpringCloudBootstrapDisabled
@ConditionalOnProperty(
    name = "eureka.enabled",
    havingValue = "true"
)
@ConditionalOnClass({Health.class, EurekaClientHealthIndicator.class, EurekaAppDiscoveryClient.class,
    EurekaClient.class, ConfigurationManager.class})
public class EurekaClientHealthAutoConfiguration extends EurekaClientHealthConfigurer {

    // An application's own EurekaClientHealthIndicator bean, or management.health.eureka.enabled
    // set to false, stops this one; the client, instance config and client config are injected
    // from the context.
    @Override
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnEnabledHealthIndicator("eureka")
    protected EurekaClientHealthIndicator eurekaHealthIndicator(EurekaClient eurekaClient,
        EurekaInstanceConfig instanceConfig, EurekaClientConfig clientConfig) {
        return super.eurekaHealthIndicator(eurekaClient, instanceConfig, clientConfig);
    }

    // Registered only while HealthAggregator is on the classpath and readiness is on, as its
    // ReadinessHealthCheckerProcessor bean is.
    @Override
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(name = "management.health.readiness.enabled", havingValue = "true", matchIfMissing = true)
    @ConditionalOnClass(name = "org.springframework.boot.actuate.health.HealthAggregator")
    protected EurekaReadinessHealthCheckHandler eurekaReadinessHealthCheckHandler(
        ReadinessHealthCheckerProcessor readinessHealthCheckerProcessor) {
        // Delegates to the parent with the processor injected from the context; bean creation
        // fails if no ReadinessHealthCheckerProcessor bean exists.
        return super.eurekaReadinessHealthCheckHandler(readinessHealthCheckerProcessor);
    }
}
