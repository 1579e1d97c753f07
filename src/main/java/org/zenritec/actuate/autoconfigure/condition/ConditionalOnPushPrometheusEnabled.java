/*
 * Wraps a single class-presence check in an AllNestedConditions container so the annotation can be
 * placed on types or bean methods.
 */
package org.zenritec.actuate.autoconfigure.condition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.actuate.autoconfigure.metrics.export.prometheus.PrometheusProperties;
import org.springframework.boot.autoconfigure.condition.AllNestedConditions;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.ConfigurationCondition;

/**
 * Matches when the Prometheus Pushgateway properties class is on the classpath.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Conditional({ConditionalOnPushPrometheusEnabled.OnPushPrometheusEnabledCondition.class})
public @interface ConditionalOnPushPrometheusEnabled {

    class OnPushPrometheusEnabledCondition extends AllNestedConditions {

        /**
         * The REGISTER_BEAN phase evaluates the nested conditions when beans are registered, not
         * while configuration classes are parsed.
         */
        public OnPushPrometheusEnabledCondition() {
            super(ConfigurationCondition.ConfigurationPhase.REGISTER_BEAN);
        }

        /**
         * All nested conditions must match, and this is the only one, so the result is just this
         * class check.
         */
        @ConditionalOnClass(PrometheusProperties.Pushgateway.class)
        static class FoundClass {
        }

    }
}
