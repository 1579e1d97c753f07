package org.zenritec.monitor.metrics.micrometer.advice.timer;

import org.aopalliance.intercept.MethodInvocation;

/** Handed each call that the timer advice records. */
@FunctionalInterface
public interface TimerRecorder {

    /**
     * @param invocation the timed call
     * @param nanos its duration
     * @param error what it threw, null when it returned
     */
    void record(MethodInvocation invocation, long nanos, Throwable error);
}
