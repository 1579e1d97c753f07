package org.zenritec.autoconfigure.kubernetes.condition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Matches when kubernetes.enabled is true; a missing property leaves Kubernetes support off.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@ConditionalOnProperty(name = "kubernetes.enabled", havingValue = "true")
public @interface ConditionalOnKubernetesEnabled {
}
