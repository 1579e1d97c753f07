/*
 * Sets up log monitoring for web applications unless management.export.logs.enabled is set to
 * something other than "true"; a missing property counts as enabled. It binds
 * MonitorLogsProperties, and the imported Logback configuration pushes those properties into
 * LogbackSensitiveDataConverter once the bean is initialised. The nested LogMaskConfiguration
 * applies only when enableMask is "true". It then builds a LogMask that gives every configured key
 * the same DefaultTextMask, and it registers the parameter and return-value mask loggers.
 */
package org.zenritec.actuate.autoconfigure.logging;

import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.zenritec.commons.constants.SystemPropertiesConstants;
import org.zenritec.monitor.logging.mask.LogMask;
import org.zenritec.monitor.logging.mask.LogbackSensitiveDataConverter;
import org.zenritec.monitor.logging.mask.ParameterMaskLogger;
import org.zenritec.monitor.logging.mask.ReturnObjectMaskLogger;
import org.zenritec.monitor.logging.mask.TextMask;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

@SpringBootConfiguration
@ConditionalOnWebApplication
@EnableConfigurationProperties({MonitorLogsProperties.class})
@ConditionalOnProperty(name = {"management.export.logs.enabled"}, havingValue = "true", matchIfMissing = true)
@Import(MonitorLoggingAutoConfiguration.MonitorLogbackConfiguration.class)
public class MonitorLoggingAutoConfiguration {

    // Logback's MessageConverter is named as a string, so this class can load without Logback and
    // simply does not apply.
    @SpringBootConfiguration
    @ConditionalOnClass(
            name = {"ch.qos.logback.classic.pattern.MessageConverter"}
    )
    static class MonitorLogbackConfiguration {

        private MonitorLogsProperties monitorLogsProperties;

        public MonitorLogbackConfiguration(MonitorLogsProperties monitorLogsProperties) {
            this.monitorLogsProperties = monitorLogsProperties;
        }

        // The converter receives the properties through a static setter rather than by injection,
        // so they are shared by every converter instance in the process.
        @PostConstruct
        public void init() {
            LogbackSensitiveDataConverter.setMonitorLogsInfo(monitorLogsProperties);
        }
    }

    @SpringBootConfiguration
    @ConditionalOnProperty(prefix = "management.export.logs", value = "enableMask", havingValue = "true")
    static class LogMaskConfiguration {

        /**
         * These keys are never applied as masks; they appear only as the example in the startup
         * error below.
         */
        List<String> defaultBanedKeys = Arrays.asList("password", "passwd", "secret",
                "authorization", "api_key", "apikey", "access_token", "accessToken");

        private MonitorLogsProperties monitorLogsProperties;

        public LogMaskConfiguration(MonitorLogsProperties monitorLogsProperties) {
            this.monitorLogsProperties = monitorLogsProperties;
        }

        /**
         * A LogMask defined by the application replaces this one, but the DefaultTextMask bean it
         * takes is still created.
         */
        @Bean
        @ConditionalOnMissingBean
        protected LogMask logShield(DefaultTextMask defaultTextMask) {
            LogMask logMask = new LogMask();
            // With masking on and no keys configured, startup stops here instead of running with
            // an empty mask.
            if (StrUtil.isEmpty(monitorLogsProperties.getSensitive().getBanedKeys())) {
                throw new IllegalStateException(SystemPropertiesConstants.Zodiac.MANAGEMENT_EXPORT_LOGS_SENSITIVE_BANED_KEYS + " is not set, if you turn on the print return value, you must specify which keys need to be masked. For instance: " + String.join(",", defaultBanedKeys) + " .");
            }

            // Keys are split on commas, spaces around them dropped.
            // Every key shares the one DefaultTextMask bean.
            Arrays.stream(monitorLogsProperties.getSensitive().getBanedKeys().split("\\s*,\\s*")).forEach(key -> logMask.addTextShield(key, defaultTextMask));

            // The split does not trim the ends of the whole string, so " a,b," yields " a" and
            // "b". The leading space stays on the first key, and the trailing empty piece is
            // dropped by String.split.
            return logMask;
        }

        @Bean
        protected DefaultTextMask textShield() {
            return new DefaultTextMask();
        }

        /**
         * Both mask loggers exist only while enableMask is "true", alongside the LogMask.
         */
        @Bean
        protected ParameterMaskLogger parameterMaskLogger() {
            return new ParameterMaskLogger();
        }

        @Bean
        protected ReturnObjectMaskLogger returnObjectMaskLogger() {
            return new ReturnObjectMaskLogger();
        }

        /**
         * Declaring no members compiles only because every TextMask method has a default body, so
         * this mask behaves exactly as those defaults.
         */
        static class DefaultTextMask implements TextMask {

        }
    }
}
