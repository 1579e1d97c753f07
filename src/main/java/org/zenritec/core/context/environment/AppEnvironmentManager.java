package org.zenritec.core.context.environment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.zenritec.core.context.properties.AppConfigurationPropertiesRebinder;

/**
 * Sets and resets properties in a property source of its own, ahead of all others, and rebinds
 * the {@code @ConfigurationProperties} beans after each change.
 */
public class AppEnvironmentManager {

    public static final String PROPERTY_SOURCE_NAME = "manager";

    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ObjectProvider<AppConfigurationPropertiesRebinder> rebinder;

    public AppEnvironmentManager(ConfigurableEnvironment environment,
        ObjectProvider<AppConfigurationPropertiesRebinder> rebinder) {
        this.rebinder = rebinder;
        environment.getPropertySources().addFirst(new MapPropertySource(PROPERTY_SOURCE_NAME, map));
    }

    public synchronized void setProperty(String name, String value) {
        map.put(name, value);
        rebinder.ifAvailable(AppConfigurationPropertiesRebinder::rebind);
    }

    /** Removes every property set here; @return those properties */
    public synchronized Map<String, Object> reset() {
        Map<String, Object> result = new LinkedHashMap<>(map);
        map.clear();
        rebinder.ifAvailable(AppConfigurationPropertiesRebinder::rebind);
        return result;
    }
}
