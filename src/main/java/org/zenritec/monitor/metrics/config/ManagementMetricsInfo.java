/*
 * Mirrors the property tree under management.metrics with nested holders that are created once and
 * exposed only through getters, so binding fills them in place; e.g.
 * management.metrics.micrometer.collector.timing.period ends up in
 * getMicrometer().getCollector().getTiming().getPeriod().
 */
package org.zenritec.monitor.metrics.config;

import org.zenritec.monitor.metrics.micrometer.config.MicrometerCollectorTimingInfo;
import org.zenritec.monitor.metrics.micrometer.config.MicrometerAdviceCounterInfo;
import org.zenritec.monitor.metrics.micrometer.config.MicrometerAdviceTimerInfo;

/** The library's metrics settings, bound under management.metrics. */
public class ManagementMetricsInfo {

    /**
     * management.metrics.prometheus, the scrape path settings.
     */
    private final MetricsPrometheusInfo prometheus = new MetricsPrometheusInfo();
    private final Micrometer micrometer = new Micrometer();

    public MetricsPrometheusInfo getPrometheus() {
        return prometheus;
    }

    public Micrometer getMicrometer() {
        return micrometer;
    }

    /** management.metrics.micrometer: the method advices and the collectors. */
    public static class Micrometer {

        private final MicrometerAdviceTimerInfo timer = new MicrometerAdviceTimerInfo();
        private final MicrometerAdviceCounterInfo counter = new MicrometerAdviceCounterInfo();
        private final Collector collector = new Collector();

        public MicrometerAdviceTimerInfo getTimer() {
            return timer;
        }

        public MicrometerAdviceCounterInfo getCounter() {
            return counter;
        }

        public Collector getCollector() {
            return collector;
        }
    }

    /**
     * management.metrics.micrometer.collector, which holds the timing collectors' settings.
     */
    public static class Collector {

        private final MicrometerCollectorTimingInfo timing = new MicrometerCollectorTimingInfo();

        public MicrometerCollectorTimingInfo getTiming() {
            return timing;
        }
    }
}
