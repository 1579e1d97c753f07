package org.zenritec.monitor.reload;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Holds the reload health checks of this process. */
public final class ReloadHealthCheckManager {

    private static final List<ReloadHealthCheck> HEALTH_CHECKS = new CopyOnWriteArrayList<>();

    private ReloadHealthCheckManager() {
    }

    public static void addHealthCheck(ReloadHealthCheck healthCheck) {
        HEALTH_CHECKS.add(healthCheck);
    }

    public static void removeHealthCheck(ReloadHealthCheck healthCheck) {
        HEALTH_CHECKS.remove(healthCheck);
    }

    /** The names of the checks that fail now; empty when all pass. */
    public static List<String> failedChecks() {
        return HEALTH_CHECKS.stream().filter(check -> !check.check()).map(ReloadHealthCheck::getName)
            .collect(Collectors.toList());
    }
}
