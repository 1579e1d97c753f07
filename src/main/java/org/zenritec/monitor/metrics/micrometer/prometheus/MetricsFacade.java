package org.zenritec.monitor.metrics.micrometer.prometheus;

import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/** What collectors record through: gauges that hold the last value set, and counters. */
public class MetricsFacade {

    private final MeterRegistry registry;
    private final Map<Meter.Id, AtomicReference<Double>> gauges = new ConcurrentHashMap<>();

    public MetricsFacade(MeterRegistry registry) {
        this.registry = registry;
    }

    /** Sets the gauge of this name and tags (key, value pairs) to the value. */
    public MetricsFacade gauge(String name, double value, String... tags) {
        gauges.computeIfAbsent(new Meter.Id(name, Tags.of(tags), null, null, Meter.Type.GAUGE),
                               id -> registry.gauge(name, id.getTags(), new AtomicReference<>(value), AtomicReference::get))
              .set(value);
        return this;
    }

    /** Adds the amount to the counter of this name and tags (key, value pairs). */
    public MetricsFacade count(String name, double amount, String... tags) {
        registry.counter(name, tags).increment(amount);
        return this;
    }
}
