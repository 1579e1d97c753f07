/*
 * Combines two conditions on a configuration class, and both must hold. MonitorConsoleInfo must be
 * on the classpath, and management.console.enabled must equal "true". A missing property or any
 * other value turns the annotated configuration off, and @Inherited extends the gate to
 * subclasses.
 */
package org.zenritec.actuate.autoconfigure.console.condition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.zenritec.monitor.console.config.MonitorConsoleInfo;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@ConditionalOnClass({MonitorConsoleInfo.class,})
@ConditionalOnProperty(name = "management.console.enabled",havingValue = "true")
public @interface ConditionalOnMonitorConsoleEnabled {
}
