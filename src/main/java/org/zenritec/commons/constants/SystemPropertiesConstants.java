package org.zenritec.commons.constants;

public interface SystemPropertiesConstants {

    interface Spring {
        String SERVER_PORT = "server.port";
    }

    interface Zodiac {
        String MANAGEMENT_EXPORT_LOGS_SENSITIVE_BANED_KEYS = "management.export.logs.sensitive.baned-keys";
        /** Read by the Sentry client. */
        String SENTRY_TAGS = "sentry.tags";
        /** Read by the Sentry client. */
        String SENTRY_TRACE_PACKAGES = "sentry.stacktrace.app.packages";
    }
}
