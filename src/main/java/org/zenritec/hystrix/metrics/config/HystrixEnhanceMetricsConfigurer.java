package org.zenritec.hystrix.metrics.config;

import org.zenritec.hystrix.metrics.HystrixEnhanceMetricsBinder;

/** Builds the binder that publishes Hystrix metrics; an application may hand in its own. */
public class HystrixEnhanceMetricsConfigurer {

    public HystrixEnhanceMetricsBinder hystrixEnhanceMetricsBinder() {
        return new HystrixEnhanceMetricsBinder();
    }
}
