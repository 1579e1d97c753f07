package org.zenritec.monitor.metrics.config;

/** Where Prometheus scrapes this instance, bound under management.metrics.prometheus. */
public class MetricsPrometheusInfo {
}
