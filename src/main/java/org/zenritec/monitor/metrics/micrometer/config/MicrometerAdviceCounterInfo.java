package org.zenritec.monitor.metrics.micrometer.config;

/** management.metrics.micrometer.counter. */
public class MicrometerAdviceCounterInfo extends MicrometerAdviceInfo {
}
