/*
 * Supplies the AppEnvironmentManager over the application's mutable Environment unless the
 * application defines its own.
 */
package org.zenritec.autoconfigure.context;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.ConfigurableEnvironment;
import org.zenritec.core.context.environment.AppEnvironmentManager;
import org.zenritec.core.context.properties.AppConfigurationPropertiesRebinder;

/**
 * Registers the manager that the writable environment endpoint sets properties through.
 */
@SpringBootConfiguration
public class AppLifecycleMvcEndpointAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public AppEnvironmentManager environmentManager(ConfigurableEnvironment environment,
        ObjectProvider<AppConfigurationPropertiesRebinder> rebinder) {
        // The rebinder is passed as a provider, so the manager can be built even when no rebinder
        // bean exists; it is looked up only when asked for.
        return new AppEnvironmentManager(environment, rebinder);
    }
}
