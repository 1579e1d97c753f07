/*
 * Runs every registered collector in turn on one daemon thread, starting as soon as the bean is
 * initialised and repeating at the configured period until destroy shuts the executor down. Each
 * collector records into the shared MetricsFacade, and whatever it returns is ignored.
 */
package org.zenritec.monitor.metrics.collector.timing;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.zenritec.monitor.metrics.micrometer.config.MicrometerCollectorTimingInfo;
import org.zenritec.monitor.metrics.micrometer.prometheus.MetricsFacade;

/** Calls every collector at the configured period, from start-up until the context closes. */
public class TimingCollectorRunner implements InitializingBean, DisposableBean {

    private static Logger log = LoggerFactory.getLogger(TimingCollectorRunner.class);

    private final MicrometerCollectorTimingInfo timing;
    private final List<TimingCollector> collectors;
    private final MetricsFacade metricsFacade;
    /**
     * With a single thread, runs never overlap: a run longer than the period delays the next one
     * instead of running beside it, and as a daemon the thread never holds the JVM open.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "timing-collector");
        thread.setDaemon(true);
        return thread;
    });

    public TimingCollectorRunner(MicrometerCollectorTimingInfo timing, List<TimingCollector> collectors,
                                 MetricsFacade metricsFacade) {
        this.timing = timing;
        this.collectors = collectors;
        this.metricsFacade = metricsFacade;
    }

    @Override
    public void afterPropertiesSet() {
        // The initial delay is zero, so the first collection runs at start-up; the period must be
        // set and positive, e.g. 30s gives a run every 30000 ms.
        executor.scheduleAtFixedRate(this::collect, 0, timing.getPeriod().toMillis(), TimeUnit.MILLISECONDS);
    }

    private void collect() {
        for (TimingCollector collector : collectors) {
            try {
                collector.collect(metricsFacade);
            } catch (RuntimeException e) {
                // A failing collector must not stop the schedule for the others.
                log.warn("Timing collector {} failed.", collector, e);
            }
        }
    }

    @Override
    public void destroy() {
        // shutdownNow interrupts a run in progress and cancels the pending ones.
        executor.shutdownNow();
    }
}
