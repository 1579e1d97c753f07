/*
 * Gathers errors from two sources into one map from name to exception text: the refresh scope,
 * which may be absent, and the rebinder, which is required.
 */
package org.zenritec.actuate.context;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.zenritec.core.context.properties.AppConfigurationPropertiesRebinder;
import org.zenritec.core.context.scope.refresh.AppRefreshScope;

/** DOWN while the last refresh of the scope or the last rebind left errors. */
public class ApplicationRefreshScopeHealthIndicator extends AbstractHealthIndicator {

    private final ObjectProvider<AppRefreshScope> scope;
    private final AppConfigurationPropertiesRebinder rebinder;

    public ApplicationRefreshScopeHealthIndicator(ObjectProvider<AppRefreshScope> scope,
        AppConfigurationPropertiesRebinder rebinder) {
        this.scope = scope;
        this.rebinder = rebinder;
    }

    @Override
    protected void doHealthCheck(Health.Builder builder) {
        // LinkedHashMap keeps scope errors first; a rebinder error under the same name replaces
        // the scope error.
        Map<String, String> errors = new LinkedHashMap<>();
        AppRefreshScope refreshScope = scope.getIfAvailable();
        if (refreshScope != null) {
            // Errors are stored as toString() text, class name plus message, so the details hold
            // plain strings rather than exception objects.
            refreshScope.getErrors().forEach((name, e) -> errors.put(name, e.toString()));
        }
        rebinder.getErrors().forEach((name, e) -> errors.put(name, e.toString()));
        // A single error from either source makes the whole indicator DOWN.
        if (errors.isEmpty()) {
            builder.up();
        } else {
            builder.down().withDetail("errors", errors);
        }
    }
}
