package org.zenritec.hystrix.metrics;

import com.netflix.hystrix.strategy.metrics.HystrixMetricsPublisher;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.binder.hystrix.MicrometerMetricsPublisher;

/**
 * Publishes the metrics of Hystrix commands and thread pools to a MeterRegistry (Micrometer's
 * publisher), handing each on to the publisher registered before it.
 */
public class MicrometerHystrixMetricsPublisher extends MicrometerMetricsPublisher {

    public MicrometerHystrixMetricsPublisher(MeterRegistry registry, HystrixMetricsPublisher metricsPublisher) {
        super(registry, metricsPublisher);
    }
}
