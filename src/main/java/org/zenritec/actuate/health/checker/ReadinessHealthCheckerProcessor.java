package org.zenritec.actuate.health.checker;

import java.util.List;

/** The combined result of the application's readiness checkers. */
public class ReadinessHealthCheckerProcessor extends HealthCheckerProcessor {

    public ReadinessHealthCheckerProcessor(HealthCheckerInfo info, List<ReadinessHealthChecker> checkers) {
        super(info.getReadiness(), checkers);
    }
}
