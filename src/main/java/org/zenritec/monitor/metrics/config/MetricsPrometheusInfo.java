package org.zenritec.monitor.metrics.config;

/** Where Prometheus scrapes this instance, bound under management.metrics.prometheus. */
public class MetricsPrometheusInfo {

    /** The scrape path; when empty, the actuator base path followed by "/prometheus". */
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
