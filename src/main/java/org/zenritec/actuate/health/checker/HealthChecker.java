package org.zenritec.actuate.health.checker;

import org.springframework.boot.actuate.health.Health;

/** A check the application hands in; its result shows under its name. */
public interface HealthChecker {

    Health check();

    default String getName() {
        return getClass().getSimpleName();
    }
}
