package org.zenritec.autoconfigure.eureka.condition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Matches when the Eureka client is on the class path and eureka.enabled is "true".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@ConditionalOnClass(name = "com.netflix.discovery.EurekaClient")
@ConditionalOnProperty(name = "eureka.enabled", havingValue = "true")
public @interface ConditionalOnEurekaClientAvailable {
}
