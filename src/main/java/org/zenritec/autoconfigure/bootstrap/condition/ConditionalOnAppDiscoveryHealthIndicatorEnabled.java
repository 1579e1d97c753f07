package org.zenritec.autoconfigure.bootstrap.condition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Matches unless spring.bootstrap.discovery.client.health-indicator.enabled is false.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@ConditionalOnProperty(name = "spring.bootstrap.discovery.client.health-indicator.enabled", matchIfMissing = true)
public @interface ConditionalOnAppDiscoveryHealthIndicatorEnabled {
}
