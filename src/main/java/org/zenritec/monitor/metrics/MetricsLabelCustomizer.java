package org.zenritec.monitor.metrics;

import java.util.List;

/** Hands in labels that every meter of the application carries. */
@FunctionalInterface
public interface MetricsLabelCustomizer {

    List<MetricsLabel> getMetricsLabels();
}
