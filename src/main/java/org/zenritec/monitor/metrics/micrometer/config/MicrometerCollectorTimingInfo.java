/*
 * Settings for the timing collectors: off by default, and the period stays null until it is set,
 * so the runner, which reads it at start-up, needs it configured.
 */
package org.zenritec.monitor.metrics.micrometer.config;

import java.time.Duration;

/** management.metrics.micrometer.collector.timing: whether the timing collectors run, and how often. */
public class MicrometerCollectorTimingInfo {

    private boolean enabled;
    private Duration period;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Duration getPeriod() {
        return period;
    }

    public void setPeriod(Duration period) {
        this.period = period;
    }
}
