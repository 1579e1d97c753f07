/*
 * Holds the property keys that name the pointcut expressions of the counter and timer advices.
 */
package org.zenritec.monitor.constants;

public interface MetricsSystemPropertiesConstants {

    String MENAGEMENT_METRCIS_MICROMETER_COUNTER_EXPRESSION = "management.metrics.micrometer.counter.expression";
    String MENAGEMENT_METRCIS_MICROMETER_TIMER_EXPRESSION = "management.metrics.micrometer.timer.expression";
}
