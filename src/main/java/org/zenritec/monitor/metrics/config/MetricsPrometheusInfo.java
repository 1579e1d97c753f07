package org.zenritec.monitor.metrics.config;

/** Where Prometheus scrapes this instance, bound under management.metrics.prometheus. */
public class MetricsPrometheusInfo {

    /** Whether Prometheus should scrape this instance. */
    private boolean scrape = true;

    /** The scrape path; when empty, the actuator base path followed by "/prometheus". */
    private String path;

    public boolean isScrape() {
        return scrape;
    }

    public void setScrape(boolean scrape) {
        this.scrape = scrape;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
