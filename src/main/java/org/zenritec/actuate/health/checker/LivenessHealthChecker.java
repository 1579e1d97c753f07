package org.zenritec.actuate.health.checker;

/** Tells whether this instance is alive. */
public interface LivenessHealthChecker extends HealthChecker {
}
