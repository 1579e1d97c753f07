/*
 * Wires timing advice into Spring AOP when metrics are available and
 * management.metrics.micrometer.timer.enabled is "true". A TimerAdvice bean is created unless one
 * exists, taking a lazily resolved MeterRegistry and an optional TimerRecorder. The advisor bean
 * then attaches that advice to the methods matched by the timer pointcut expression from the bound
 * management.metrics properties.
 */
package org.zenritec.actuate.autoconfigure.metrics;

import io.micrometer.core.instrument.MeterRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Lazy;
import org.zenritec.actuate.autoconfigure.metrics.condition.ConditionalOnMetricsAvailable;
import org.zenritec.monitor.constants.MetricsSystemPropertiesConstants;
import org.zenritec.monitor.metrics.micrometer.advice.timer.TimerAdvice;
import org.zenritec.monitor.metrics.micrometer.advice.timer.TimerRecorder;
import org.zenritec.monitor.metrics.micrometer.config.MicrometerAdviceTimerInfo;
import org.zenritec.sdk.toolkit.util.AssertUtil;

@Deprecated
@SpringBootConfiguration
@ConditionalOnMetricsAvailable
@ConditionalOnProperty(name = "management.metrics.micrometer.timer.enabled",
                       havingValue = "true")
public class TimerAdviceAutoConfiguration {

    private static Logger log = LoggerFactory.getLogger(TimerAdviceAutoConfiguration.class);

    @Bean
    @ConditionalOnMissingBean
    protected TimerAdvice timerAdvice(@Lazy final MeterRegistry registry, final ObjectProvider<TimerRecorder> timerRecorderProvider) {
        return new TimerAdvice(registry, timerRecorderProvider.getIfAvailable());
    }

    @Bean
    protected AspectJExpressionPointcutAdvisor timedAspectJExpressionPointcutAdvisor(final ManagementMetricsProperties managementMetricsProperties,
                                                                                     final TimerAdvice advice) {
        final MicrometerAdviceTimerInfo config = managementMetricsProperties.getMicrometer().getTimer();

        // Checks the expression before the advisor is built, naming the property key in the
        // message so a blank setting shows what to configure.
        AssertUtil.notBlank(config.getExpression(),
                            "The timer advice pointcut expression '%s' is required.",
                            MetricsSystemPropertiesConstants.MENAGEMENT_METRCIS_MICROMETER_TIMER_EXPRESSION);

        log.info("Intializing micrometer timer aspectJExpressionPointcutAdvisor. - {}", config);

        // The advisor applies the advice only to join points matched by the expression checked
        // above; each context gets its own advisor instance.
        final AspectJExpressionPointcutAdvisor advisor = new AspectJExpressionPointcutAdvisor();
        advisor.setExpression(config.getExpression());
        advisor.setAdvice(advice);
        return advisor;
    }
}
