/*
 * Binds management.health.* settings into one HealthCheckerProperties bean and passes it, together
 * with the ReadinessHealthChecker or LivenessHealthChecker beans in the context, to a readiness
 * processor and a liveness processor. Each processor is on unless its enabled property is set to
 * something other than "true", and each of the three beans can be replaced by an application's own
 * bean of the same type.
 */
package org.zenritec.actuate.autoconfigure.health;

import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.health.checker.LivenessHealthChecker;
import org.zenritec.actuate.health.checker.LivenessHealthCheckerProcessor;
import org.zenritec.actuate.health.checker.ReadinessHealthChecker;
import org.zenritec.actuate.health.checker.ReadinessHealthCheckerProcessor;

@SpringBootConfiguration
@ConditionalOnClass(name = "org.springframework.boot.actuate.health.Health")
public class HealthCheckerAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(prefix = "management.health")
    protected HealthCheckerProperties healthCheckerProperties() {
        return new HealthCheckerProperties();
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(name = "management.health.readiness.enabled", havingValue = "true", matchIfMissing = true)
    protected ReadinessHealthCheckerProcessor readinessHealthCheckProcessor(HealthCheckerProperties healthCheckerProperties,
                                                                            ObjectProvider<List<ReadinessHealthChecker>> readinessHealthChecks) {
        // With no ReadinessHealthChecker beans, getIfAvailable yields null rather than an empty
        // list.
        return new ReadinessHealthCheckerProcessor(healthCheckerProperties, readinessHealthChecks.getIfAvailable());
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(name = "management.health.liveness.enabled", havingValue = "true", matchIfMissing = true)
    protected LivenessHealthCheckerProcessor livenessHealthCheckProcessor(HealthCheckerProperties healthCheckerProperties,
                                                                          ObjectProvider<List<LivenessHealthChecker>> livenessHealthCheckers) {
        // Checkers reach the processor the same way as in the readiness case, including a null
        // list when none exist.
        return new LivenessHealthCheckerProcessor(healthCheckerProperties, livenessHealthCheckers.getIfAvailable());
    }

}
