package org.zenritec.monitor.logging.mask;

import org.zenritec.monitor.logging.config.MonitorLogsInfo;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

import ch.qos.logback.classic.pattern.MessageConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

/**
 * A Logback message converter, e.g. {@code <conversionRule conversionWord="m" converterClass="...">}
 * in logback-spring.xml: once the application has handed it the settings with enableMask on, it
 * masks the values of the baned keys in every message.
 */
public class LogbackSensitiveDataConverter extends MessageConverter {

    private static final TextMask TEXT_MASK = new TextMask() {
    };

    private static volatile LogMask logMask;

    public static void setMonitorLogsInfo(MonitorLogsInfo monitorLogsInfo) {
        String banedKeys = monitorLogsInfo.getSensitive().getBanedKeys();
        LogMask mask = null;
        if (monitorLogsInfo.isEnableMask() && StrUtil.isNotEmpty(banedKeys)) {
            mask = new LogMask();
            for (String key : banedKeys.split("\\s*,\\s*")) {
                mask.addTextShield(key, TEXT_MASK);
            }
        }
        logMask = mask;
    }

    @Override
    public String convert(ILoggingEvent event) {
        String message = super.convert(event);
        LogMask mask = logMask;
        return mask == null ? message : mask.mask(message);
    }
}
