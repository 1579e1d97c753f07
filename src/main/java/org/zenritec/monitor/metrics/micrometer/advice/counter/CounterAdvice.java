package org.zenritec.monitor.metrics.micrometer.advice.counter;

import io.micrometer.core.instrument.MeterRegistry;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Counts the calls of the matched methods in the counter {@value #METRIC_NAME}, tagged with the
 * class, the method and the exception thrown ("none" when it returned).
 */
public class CounterAdvice implements MethodInterceptor {

    public static final String METRIC_NAME = "method.counted";

    private final MeterRegistry registry;

    public CounterAdvice(MeterRegistry registry) {
        this.registry = registry;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        String exception = "none";
        try {
            return invocation.proceed();
        } catch (Throwable e) {
            exception = e.getClass().getSimpleName();
            throw e;
        } finally {
            registry.counter(METRIC_NAME, "class", invocation.getMethod().getDeclaringClass().getName(),
                             "method", invocation.getMethod().getName(), "exception", exception).increment();
        }
    }
}
