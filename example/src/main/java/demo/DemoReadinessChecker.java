/*
 * A readiness check that reads the environment anew on every call, so each result follows the
 * property's current value.
 */
package demo;

import org.springframework.boot.actuate.health.Health;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.zenritec.actuate.health.checker.ReadinessHealthChecker;

/** A readiness checker whose result the property demo.ready flips (default true). */
@Component
public class DemoReadinessChecker implements ReadinessHealthChecker {

    private final Environment environment;

    public DemoReadinessChecker(Environment environment) {
        this.environment = environment;
    }

    @Override
    public Health check() {
        // A missing property counts as ready; the value is also a detail, so demo.ready=false
        // gives DOWN with demo.ready=false in the details.
        boolean ready = environment.getProperty("demo.ready", Boolean.class, true);
        return (ready ? Health.up() : Health.down()).withDetail("demo.ready", ready).build();
    }
}
