/*
 * Composes a condition that matches when either Spring Cloud's bootstrap configuration class is
 * absent or spring.cloud.bootstrap.enabled is set to false. The annotation delegates to the nested
 * AnyNestedCondition, whose member classes each carry one of the two checks.
 */
package org.zenritec.autoconfigure.bootstrap.condition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.AnyNestedCondition;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Conditional;

/**
 * Matches unless Spring Cloud's bootstrap is on the class path and enabled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@Conditional(ConditionalOnSpringCloudBootstrapDisabled.OnSpringCloudBootstrapDisabledCondition.class)
public @interface ConditionalOnSpringCloudBootstrapDisabled {

    // Matches when any one of its nested classes' conditions matches; for example, bootstrap on
    // the class path with the property unset fails both, so the condition does not match.
    class OnSpringCloudBootstrapDisabledCondition extends AnyNestedCondition {

        OnSpringCloudBootstrapDisabledCondition() {
            // The phase makes the nested conditions be evaluated at bean registration time.
            super(ConfigurationPhase.REGISTER_BEAN);
        }

        /**
         * Holder class for the class-path check, which matches only when the bootstrap class
         * cannot be found.
         */
        @ConditionalOnMissingClass("org.springframework.cloud.bootstrap.BootstrapConfiguration")
        static class NoSpringCloudBootstrap {
        }

        /**
         * Matches only for the value false; a missing property does not match here.
         */
        @ConditionalOnProperty(name = "spring.cloud.bootstrap.enabled", havingValue = "false")
        static class SpringCloudBootstrapOff {
        }
    }
}
