/*
 * Listens to every application event and keeps, for each start-up event class, how many
 * milliseconds after JVM start its first event was stamped, in the order first seen. Later events
 * of a class already recorded leave its entry unchanged.
 */
package org.zenritec.core.application.startup;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.context.event.SpringApplicationEvent;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Records, for each start-up event the application publishes, the milliseconds since the JVM
 * started.
 */
public class AppStartupReporter implements ApplicationListener<ApplicationEvent> {

    /**
     * Read once, when the reporter is built, in epoch milliseconds like the event timestamps it is
     * subtracted from.
     */
    private final long jvmStartTime = ManagementFactory.getRuntimeMXBean().getStartTime();
    private final Map<String, Long> timings = Collections.synchronizedMap(new LinkedHashMap<>());

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof SpringApplicationEvent || event instanceof ContextRefreshedEvent
                || event instanceof WebServerInitializedEvent) {
            // Keyed by simple class name, and putIfAbsent keeps the first one: with JVM start 1000
            // and an event stamped 3500, the entry is 2500.
            timings.putIfAbsent(event.getClass().getSimpleName(), event.getTimestamp() - jvmStartTime);
        }
    }

    public long getJvmStartTime() {
        return jvmStartTime;
    }

    public Map<String, Long> getTimings() {
        // Returns the live synchronized map; iterating it needs a lock on the map itself.
        return timings;
    }
}
