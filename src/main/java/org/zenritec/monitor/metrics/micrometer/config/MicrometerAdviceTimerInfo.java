package org.zenritec.monitor.metrics.micrometer.config;

/** management.metrics.micrometer.timer. */
public class MicrometerAdviceTimerInfo extends MicrometerAdviceInfo {
}
