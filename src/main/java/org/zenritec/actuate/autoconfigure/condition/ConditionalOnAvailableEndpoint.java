package org.zenritec.actuate.autoconfigure.condition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * 如果 springboot 已经提供 ， 则可以优先使用
 * @see org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnEnabledEndpoint
 * @see org.springframework.boot.actuate.autoconfigure.endpoint.condition.OnEnabledEndpointCondition
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Conditional(OnAvailableEndpointCondition.class)
@Deprecated
public @interface ConditionalOnAvailableEndpoint {

    /**
     * The endpoint type that should be checked.
     *
     * @return the endpoint type
     */
    Class<?> endpoint() default Void.class;

}
