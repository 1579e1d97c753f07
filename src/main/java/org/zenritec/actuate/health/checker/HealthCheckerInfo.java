package org.zenritec.actuate.health.checker;

/** The readiness and liveness checker settings, bound under management.health. */
public abstract class HealthCheckerInfo {

    public abstract ReadinessConfig getReadiness();

    public abstract LivenessConfig getLiveness();

    public static class CheckerConfig {

        /** Whether the application's checkers are run. */
        private boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class ReadinessConfig extends CheckerConfig {
    }

    public static class LivenessConfig extends CheckerConfig {
    }
}
