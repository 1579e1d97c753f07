/*
 * Rebuilds the config-file property sources by running ConfigFileApplicationListener over a
 * scratch StandardEnvironment. That environment copies every other source of the live environment,
 * along with its active profiles. Sources whose names start with the applicationConfig prefix are
 * then swapped in the live environment: the old ones are removed and the fresh ones are inserted
 * before the first non-config source that followed them.
 */
package org.zenritec.autoconfigure.bootstrap;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.context.config.ConfigFileApplicationListener;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.StandardEnvironment;

/**
 * Loads the application's config files again, as at start-up, into the environment.
 */
@SpringBootConfiguration(proxyBeanMethods = false)
public class AppPropertySourceBootstrapConfiguration {

    private static final String CONFIG_FILE_PREFIX = "applicationConfig: [";

    /** Replaces the environment's config-file property sources by freshly loaded ones, in their place. */
    public void reloadPropertySources(ConfigurableEnvironment environment) {
        StandardEnvironment loaded = new StandardEnvironment();
        MutablePropertySources loadedSources = loaded.getPropertySources();
        // A new StandardEnvironment starts with system property and environment variable sources.
        // Clearing them leaves only the copied sources, in the live environment's order.
        loadedSources.forEach(source -> loadedSources.remove(source.getName()));
        environment.getPropertySources().stream()
            .filter(source -> !isConfigFile(source) && !"configurationProperties".equals(source.getName()))
            .forEach(loadedSources::addLast);
        loaded.setActiveProfiles(environment.getActiveProfiles());
        // The copied sources let placeholders and profile settings in the config files resolve as
        // they would in the live environment.
        new ConfigFileApplicationListener().postProcessEnvironment(loaded, new SpringApplication());

        List<PropertySource<?>> fresh = loadedSources.stream().filter(this::isConfigFile).collect(Collectors.toList());
        MutablePropertySources target = environment.getPropertySources();
        // next ends up as the first non-config source after the first config source. For [sys,
        // applicationConfig: [a], applicationConfig: [b], defaults] it is defaults, so the fresh
        // sources go back before defaults. If the config sources were last, next stays null and
        // the fresh sources are appended.
        String next = null;
        boolean seen = false;
        for (PropertySource<?> source : target) {
            if (isConfigFile(source)) {
                seen = true;
                target.remove(source.getName());
            } else if (seen && next == null) {
                next = source.getName();
            }
        }
        for (PropertySource<?> source : fresh) {
            if (next != null) {
                target.addBefore(next, source);
            } else {
                target.addLast(source);
            }
        }
    }

    private boolean isConfigFile(PropertySource<?> source) {
        return source.getName().startsWith(CONFIG_FILE_PREFIX);
    }
}
