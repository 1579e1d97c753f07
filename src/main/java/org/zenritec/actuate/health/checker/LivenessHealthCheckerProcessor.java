package org.zenritec.actuate.health.checker;

import java.util.List;

/** The combined result of the application's liveness checkers. */
public class LivenessHealthCheckerProcessor extends HealthCheckerProcessor {

    public LivenessHealthCheckerProcessor(HealthCheckerInfo info, List<LivenessHealthChecker> checkers) {
        super(info.getLiveness(), checkers);
    }
}
