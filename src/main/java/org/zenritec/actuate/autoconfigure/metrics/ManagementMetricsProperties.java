/*
 * Exposes the inherited metrics settings as the type bound to management.metrics properties.
 */
package org.zenritec.actuate.autoconfigure.metrics;

import org.zenritec.monitor.metrics.config.ManagementMetricsInfo;

public class ManagementMetricsProperties extends ManagementMetricsInfo {
}
