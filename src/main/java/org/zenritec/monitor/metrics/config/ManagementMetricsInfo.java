package org.zenritec.monitor.metrics.config;

/** The library's metrics settings, bound under management.metrics. */
public class ManagementMetricsInfo {

    private final MetricsPrometheusInfo prometheus = new MetricsPrometheusInfo();

    public MetricsPrometheusInfo getPrometheus() {
        return prometheus;
    }
}
