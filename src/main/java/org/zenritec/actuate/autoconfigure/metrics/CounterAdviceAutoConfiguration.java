/*
 * Wires counting advice into Spring AOP when metrics are available and
 * management.metrics.micrometer.counter.enabled is "true". A CounterAdvice bean is created unless
 * one already exists. The advisor bean then pairs whichever CounterAdvice the context holds with
 * the pointcut expression read from the bound management.metrics properties. As a result, the
 * advice runs on each method that expression matches.
 */
package org.zenritec.actuate.autoconfigure.metrics;

import io.micrometer.core.instrument.MeterRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Lazy;
import org.zenritec.actuate.autoconfigure.metrics.condition.ConditionalOnMetricsAvailable;
import org.zenritec.monitor.constants.MetricsSystemPropertiesConstants;
import org.zenritec.monitor.metrics.micrometer.advice.counter.CounterAdvice;
import org.zenritec.monitor.metrics.micrometer.config.MicrometerAdviceCounterInfo;
import org.zenritec.sdk.toolkit.util.AssertUtil;

@SpringBootConfiguration
@ConditionalOnMetricsAvailable
@ConditionalOnProperty(name = "management.metrics.micrometer.counter.enabled",
                       havingValue = "true")
public class CounterAdviceAutoConfiguration {

    private static Logger log = LoggerFactory.getLogger(CounterAdviceAutoConfiguration.class);

    /**
     * Backs off when another CounterAdvice bean is defined, and the advisor below then uses that
     * one instead.
     */
    @Bean
    @ConditionalOnMissingBean
    protected CounterAdvice counterAdvice(@Lazy final MeterRegistry registry) {
        return new CounterAdvice(registry);
    }

    @Bean
    protected AspectJExpressionPointcutAdvisor counterAspectJExpressionPointcutAdvisor(final ManagementMetricsProperties managementMetricsProperties,
                                                                                       final CounterAdvice counterAdvice) {
        final MicrometerAdviceCounterInfo config = managementMetricsProperties.getMicrometer().getCounter();

        // Checks the expression before any advisor exists; the message names the property key, so
        // a blank setting points to what must be configured.
        AssertUtil.notBlank(config.getExpression(),
                            "The counter advice pointcut expression '%s' is required.",
                            MetricsSystemPropertiesConstants.MENAGEMENT_METRCIS_MICROMETER_COUNTER_EXPRESSION);

        log.info("Intializing micrometermicrometer counter aspectJExpressionPointcutAdvisor. {}", config);

        final AspectJExpressionPointcutAdvisor advisor = new AspectJExpressionPointcutAdvisor();
        advisor.setExpression(config.getExpression());
        advisor.setAdvice(counterAdvice);
        return advisor;
    }
}
