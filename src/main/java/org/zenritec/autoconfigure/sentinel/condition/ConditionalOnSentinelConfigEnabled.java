package org.zenritec.autoconfigure.sentinel.condition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Matches when sentinel.enabled is true. A missing property leaves Sentinel off.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@ConditionalOnProperty(name = "sentinel.enabled", havingValue = "true")
public @interface ConditionalOnSentinelConfigEnabled {
}
