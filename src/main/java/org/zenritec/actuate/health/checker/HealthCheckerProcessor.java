/*
 * Subclasses choose the config and the checker list. On every health request, doHealthCheck runs
 * each checker in list order and combines the statuses in Spring Boot's default order.
 */
package org.zenritec.actuate.health.checker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.SimpleStatusAggregator;
import org.springframework.boot.actuate.health.Status;

/** Runs the checkers and gives their combined result, each checker's result in the details. */
public abstract class HealthCheckerProcessor extends AbstractHealthIndicator {

    private final HealthCheckerInfo.CheckerConfig config;
    private final List<? extends HealthChecker> checkers;

    protected HealthCheckerProcessor(HealthCheckerInfo.CheckerConfig config, List<? extends HealthChecker> checkers) {
        this.config = config;
        this.checkers = checkers;
    }

    @Override
    protected void doHealthCheck(Health.Builder builder) {
        Set<Status> statuses = new HashSet<>();
        // UP is always in the set, so a disabled config, no checkers or all UP give UP; UP with
        // DOWN gives DOWN, while UP with UNKNOWN gives UP because UNKNOWN ranks lower.
        statuses.add(Status.UP);
        if (config.isEnabled() && checkers != null) {
            for (HealthChecker checker : checkers) {
                // A checker that throws ends this method; AbstractHealthIndicator catches the
                // exception and makes the whole result DOWN.
                Health health = checker.check();
                statuses.add(health.getStatus());
                // Two checkers with the same name keep only the later checker's detail, while both
                // statuses count.
                builder.withDetail(checker.getName(), health);
            }
        }
        builder.status(new SimpleStatusAggregator().getAggregateStatus(statuses));
    }
}
