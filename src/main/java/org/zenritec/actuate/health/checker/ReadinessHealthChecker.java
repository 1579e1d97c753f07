package org.zenritec.actuate.health.checker;

/** Tells whether this instance is ready to take traffic. */
public interface ReadinessHealthChecker extends HealthChecker {
}
