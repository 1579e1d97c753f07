/*
 * Holds the management.health settings: inherited fields plus nested readiness and liveness
 * groups.
 */
package org.zenritec.actuate.autoconfigure.health;

import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.zenritec.actuate.health.checker.HealthCheckerInfo;

public class HealthCheckerProperties extends HealthCheckerInfo {

    /**
     * Final with getters only; binding fills these existing instances rather than replacing them.
     */
    @NestedConfigurationProperty
    private final ReadinessConfig readiness = new ReadinessConfig();

    @NestedConfigurationProperty
    private final LivenessConfig liveness = new LivenessConfig();

    public ReadinessConfig getReadiness() {
        return readiness;
    }

    public LivenessConfig getLiveness() {
        return liveness;
    }
}
