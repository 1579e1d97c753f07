package org.zenritec.monitor.metrics.collector.timing;

import org.zenritec.monitor.metrics.micrometer.prometheus.MetricsFacade;

/** Records its meters through the facade each time the {@link TimingCollectorRunner} calls it. */
@FunctionalInterface
public interface TimingCollector {

    TimingCollector collect(MetricsFacade metricsFacade);
}
