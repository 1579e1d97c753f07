/*
 * Always UP. The details are a snapshot built on each call by walking every registry in
 * Micrometer's global composite and every timer with the advice's metric name.
 */
package org.zenritec.actuate.health.checker;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Metrics;
import io.micrometer.core.instrument.Timer;

import java.util.concurrent.TimeUnit;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.zenritec.monitor.metrics.micrometer.advice.timer.TimerAdvice;
import org.zenritec.monitor.metrics.micrometer.config.MicrometerAdviceTimerInfo;

/**
 * Shows the timer advice's expression and, for each timed method (read from the registries that
 * Spring Boot adds to the global registry), its calls, mean and max milliseconds.
 */
public class TimerHealthIndicator extends AbstractHealthIndicator {

    private final MicrometerAdviceTimerInfo timerInfo;

    public TimerHealthIndicator(MicrometerAdviceTimerInfo timerInfo) {
        this.timerInfo = timerInfo;
    }

    @Override
    protected void doHealthCheck(Health.Builder builder) {
        // String.valueOf shows a null expression as the text null instead of failing.
        builder.up().withDetail("expression", String.valueOf(timerInfo.getExpression()));
        for (MeterRegistry registry : Metrics.globalRegistry.getRegistries()) {
            for (Timer timer : registry.find(TimerAdvice.METRIC_NAME).timers()) {
                // The key comes from the class, method and exception tags, so class Foo, method
                // bar and exception X give Foo.bar/X, and a missing tag shows as null; the value
                // reads like count=3, mean=12.5ms, max=20.0ms; matching timers in several
                // registries write the same key, and the last one wins.
                builder.withDetail(timer.getId().getTag("class") + "." + timer.getId().getTag("method") + "/"
                                   + timer.getId().getTag("exception"),
                                   "count=" + timer.count() + ", mean=" + timer.mean(TimeUnit.MILLISECONDS) + "ms, max="
                                   + timer.max(TimeUnit.MILLISECONDS) + "ms");
            }
        }
    }
}
