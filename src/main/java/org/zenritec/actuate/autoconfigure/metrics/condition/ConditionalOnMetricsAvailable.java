/*
 * Meta-annotation for types and bean methods that lets them register only when Micrometer's Meter
 * and MetricsLabel are both on the classpath. The nested AllNestedConditions subclass gathers the
 * conditions on its member classes and matches only when all of them match.
 */
package org.zenritec.actuate.autoconfigure.metrics.condition;

import io.micrometer.core.instrument.Meter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.AllNestedConditions;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.ConfigurationCondition;
import org.zenritec.monitor.metrics.MetricsLabel;

@Conditional(ConditionalOnMetricsAvailable.OnMetricsAvailableCondition.class)
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ConditionalOnMetricsAvailable {
    class OnMetricsAvailableCondition extends AllNestedConditions {
        public OnMetricsAvailableCondition() {
            // REGISTER_BEAN makes the conditions run when beans are registered, not while
            // configuration classes are parsed.
            super(ConfigurationCondition.ConfigurationPhase.REGISTER_BEAN);
        }

        @ConditionalOnClass({ Meter.class, MetricsLabel.class })
        static class FoundClass {
        }

        /** No definition */
        static class FoundProperty {
        }
    }
}
