/*
 * Takes a snapshot of the enumerable properties, has the bootstrap configuration reload the
 * property sources, takes a second snapshot and reports the keys that were added, removed or
 * changed. It then rebinds the @ConfigurationProperties beans and only after that refreshes the
 * refresh scope, so beans rebuilt there can use properties beans that are already rebound. The
 * method is synchronized so two refreshes cannot interleave their snapshots.
 */
package org.zenritec.core.context.refresh;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.zenritec.autoconfigure.bootstrap.AppPropertySourceBootstrapConfiguration;
import org.zenritec.core.context.properties.AppConfigurationPropertiesRebinder;
import org.zenritec.core.context.scope.refresh.AppRefreshScope;

/**
 * Reloads the application's property sources, rebinds its {@code @ConfigurationProperties} beans
 * and refreshes the refresh scope.
 */
public class AppContextRefresher {

    private final ConfigurableEnvironment environment;
    private final AppPropertySourceBootstrapConfiguration propertySourceBootstrap;
    private final AppConfigurationPropertiesRebinder rebinder;
    private final AppRefreshScope scope;

    public AppContextRefresher(ConfigurableEnvironment environment,
        AppPropertySourceBootstrapConfiguration propertySourceBootstrap, AppConfigurationPropertiesRebinder rebinder,
        AppRefreshScope scope) {
        this.environment = environment;
        this.propertySourceBootstrap = propertySourceBootstrap;
        this.rebinder = rebinder;
        this.scope = scope;
    }

    /** @return the keys whose values changed */
    public synchronized Set<String> refresh() {
        // Must be taken before the reload, since the reload changes the environment's property
        // sources.
        Map<String, Object> before = extract();
        propertySourceBootstrap.reloadPropertySources(environment);
        Map<String, Object> after = extract();
        Set<String> keys = new HashSet<>(before.keySet());
        keys.addAll(after.keySet());
        // A key found in only one snapshot compares against null and stays: before {a=1, b=2,
        // d=5}, after {a=1, b=3, c=4} leaves b, c and d.
        keys.removeIf(key -> Objects.equals(before.get(key), after.get(key)));
        // Rebind and scope refresh run even when no key changed.
        rebinder.rebind();
        scope.refreshAll();
        // Copied into a TreeSet so callers get the keys sorted.
        return new TreeSet<>(keys);
    }

    private Map<String, Object> extract() {
        Map<String, Object> values = new HashMap<>();
        environment.getPropertySources().forEach(source -> {
            // Sources that cannot list their names are left out, so changes inside them are not
            // reported.
            if (source instanceof EnumerablePropertySource) {
                for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
                    // Sources are visited in precedence order and putIfAbsent keeps the first
                    // value, the one the environment would resolve; values are taken raw, without
                    // resolving placeholders.
                    values.putIfAbsent(name, source.getProperty(name));
                }
            }
        });
        return values;
    }
}
