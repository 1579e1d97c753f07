package demo;

import org.springframework.stereotype.Component;
import org.zenritec.monitor.metrics.collector.timing.TimingCollector;
import org.zenritec.monitor.metrics.micrometer.prometheus.MetricsFacade;

/** Records the JVM's live threads and the number of collections, each time the runner calls it. */
@Component
public class DemoTimingCollector implements TimingCollector {

    @Override
    public TimingCollector collect(MetricsFacade metricsFacade) {
        metricsFacade.gauge("demo.threads.live", Thread.activeCount()).count("demo.collections", 1);
        return this;
    }
}
