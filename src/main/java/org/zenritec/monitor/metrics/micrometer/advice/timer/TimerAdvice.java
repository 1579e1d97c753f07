package org.zenritec.monitor.metrics.micrometer.advice.timer;

import io.micrometer.core.instrument.MeterRegistry;

import java.util.concurrent.TimeUnit;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Times the calls of the matched methods in the timer {@value #METRIC_NAME}, tagged with the
 * class, the method and the exception thrown ("none" when it returned), and hands each call to the
 * {@link TimerRecorder} when there is one.
 */
public class TimerAdvice implements MethodInterceptor {

    public static final String METRIC_NAME = "method.timed";

    private final MeterRegistry registry;
    private final TimerRecorder timerRecorder;

    public TimerAdvice(MeterRegistry registry, TimerRecorder timerRecorder) {
        this.registry = registry;
        this.timerRecorder = timerRecorder;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        final long start = System.nanoTime();
        Throwable error = null;
        try {
            return invocation.proceed();
        } catch (Throwable e) {
            error = e;
            throw e;
        } finally {
            final long nanos = System.nanoTime() - start;
            registry.timer(METRIC_NAME, "class", invocation.getMethod().getDeclaringClass().getName(),
                           "method", invocation.getMethod().getName(),
                           "exception", error == null ? "none" : error.getClass().getSimpleName())
                    .record(nanos, TimeUnit.NANOSECONDS);
            if (timerRecorder != null) {
                timerRecorder.record(invocation, nanos, error);
            }
        }
    }
}
