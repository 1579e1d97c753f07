/*
 * Binds management.export.logs settings onto fields inherited from MonitorLogsInfo and adds no
 * members of its own.
 */
package org.zenritec.actuate.autoconfigure.logging;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;

@ConfigurationProperties(prefix = "management.export.logs")
public class MonitorLogsProperties extends MonitorLogsInfo {

}
