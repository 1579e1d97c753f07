package org.zenritec.actuate.eureka;

import com.netflix.appinfo.HealthCheckHandler;
import com.netflix.appinfo.InstanceInfo.InstanceStatus;

import org.springframework.boot.actuate.health.Status;
import org.zenritec.actuate.health.checker.ReadinessHealthCheckerProcessor;

/**
 * Reports the readiness checkers to Eureka: UP when they pass, else DOWN. A status set on purpose,
 * STARTING or OUT_OF_SERVICE, is kept.
 */
public class EurekaReadinessHealthCheckHandler implements HealthCheckHandler {

    private final ReadinessHealthCheckerProcessor readinessHealthCheckerProcessor;

    public EurekaReadinessHealthCheckHandler(ReadinessHealthCheckerProcessor readinessHealthCheckerProcessor) {
        this.readinessHealthCheckerProcessor = readinessHealthCheckerProcessor;
    }

    @Override
    public InstanceStatus getStatus(InstanceStatus currentStatus) {
        if (currentStatus == InstanceStatus.STARTING || currentStatus == InstanceStatus.OUT_OF_SERVICE) {
            return currentStatus;
        }
        return Status.UP.equals(readinessHealthCheckerProcessor.health().getStatus()) ? InstanceStatus.UP
            : InstanceStatus.DOWN;
    }
}
