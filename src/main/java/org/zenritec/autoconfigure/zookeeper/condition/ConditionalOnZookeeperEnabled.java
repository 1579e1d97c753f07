package org.zenritec.autoconfigure.zookeeper.condition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * Matches when zookeeper.enabled is true; a missing property leaves ZooKeeper support off.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@ConditionalOnProperty(name = "zookeeper.enabled", havingValue = "true")
public @interface ConditionalOnZookeeperEnabled {
}
