/*
 * Serves the startup endpoint by copying two values from the injected AppStartupReporter into an
 * ordered map: jvmStartTime, then the timings.
 */
package org.zenritec.actuate.startup;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.zenritec.core.application.startup.AppStartupReporter;

/** The application's start-up timings. */
@Endpoint(id = "startup")
public class AppStartupEndpoint {

    private final AppStartupReporter appStartupReporter;

    public AppStartupEndpoint(AppStartupReporter appStartupReporter) {
        this.appStartupReporter = appStartupReporter;
    }

    @ReadOperation
    public Map<String, Object> startup() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("jvmStartTime", appStartupReporter.getJvmStartTime());
        // The timings are published under millisSinceJvmStart exactly as getTimings returns them,
        // with no conversion here.
        result.put("millisSinceJvmStart", appStartupReporter.getTimings());
        return result;
    }
}
