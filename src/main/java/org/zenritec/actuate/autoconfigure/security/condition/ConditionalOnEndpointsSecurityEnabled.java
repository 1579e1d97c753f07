/*
 * Meta-annotation that lets an annotated class load only when
 * management.endpoints.security.enabled equals true. No matchIfMissing is set, so an absent
 * property counts as off. Being inherited, it also gates subclasses.
 */
package org.zenritec.actuate.autoconfigure.security.condition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@ConditionalOnProperty(name = "management.endpoints.security.enabled", havingValue = "true")
public @interface ConditionalOnEndpointsSecurityEnabled {

}
