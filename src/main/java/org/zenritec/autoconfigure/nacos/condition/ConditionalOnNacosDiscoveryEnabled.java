package org.zenritec.autoconfigure.nacos.condition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Matches when nacos.discovery.enabled is true: Nacos discovery is off by default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@ConditionalOnProperty(name = "nacos.discovery.enabled", havingValue = "true")
public @interface ConditionalOnNacosDiscoveryEnabled {
}
