/*
 * Registers a writable environment actuator endpoint and its web extension when an
 * AppEnvironmentManager bean exists. It also needs management.endpoint.env.post.enabled to be
 * anything but false; a missing property counts as enabled. It is ordered before
 * EnvironmentEndpointAutoConfiguration, so its endpoint bean already exists when that
 * configuration evaluates its conditions. Sanitizing keys come from the standard env endpoint
 * properties, which this class enables itself.
 */
package org.zenritec.actuate.autoconfigure.context;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnEnabledEndpoint;
import org.springframework.boot.actuate.autoconfigure.env.EnvironmentEndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.env.EnvironmentEndpointProperties;
import org.springframework.boot.actuate.env.EnvironmentEndpoint;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.zenritec.actuate.env.ApplicationWritableEnvironmentEndpoint;
import org.zenritec.actuate.env.ApplicationWritableEnvironmentEndpointWebExtension;
import org.zenritec.autoconfigure.context.AppLifecycleMvcEndpointAutoConfiguration;
import org.zenritec.core.context.environment.AppEnvironmentManager;

@SpringBootConfiguration
@ConditionalOnClass({EnvironmentEndpoint.class, EnvironmentEndpointProperties.class})
@ConditionalOnBean(AppEnvironmentManager.class)
@AutoConfigureBefore(EnvironmentEndpointAutoConfiguration.class)
@AutoConfigureAfter(AppLifecycleMvcEndpointAutoConfiguration.class)
@EnableConfigurationProperties({EnvironmentEndpointProperties.class})
@ConditionalOnProperty(value = "management.endpoint.env.post.enabled", matchIfMissing = true)
public class AppWritableEnvironmentEndpointAutoConfiguration {


    // Bound from management.endpoint.env; only its keys to sanitize are used here.
    private final EnvironmentEndpointProperties properties;


    public AppWritableEnvironmentEndpointAutoConfiguration(EnvironmentEndpointProperties properties) {
        this.properties = properties;
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnEnabledEndpoint
    protected ApplicationWritableEnvironmentEndpoint environmentEndpoint(Environment environment) {
        ApplicationWritableEnvironmentEndpoint endpoint = new ApplicationWritableEnvironmentEndpoint(environment);
        // Null means no keys were configured, so the endpoint keeps its own defaults instead of
        // being given an empty list.
        String[] keysToSanitize = this.properties.getKeysToSanitize();
        if (keysToSanitize != null) {
            endpoint.setKeysToSanitize(keysToSanitize);
        }
        return endpoint;
    }

    // This bean has no missing-bean check, so a user-defined extension does not replace it. It
    // depends on whichever ApplicationWritableEnvironmentEndpoint bean is in the context,
    // including a user-defined one.
    @Bean
    @ConditionalOnEnabledEndpoint
    protected ApplicationWritableEnvironmentEndpointWebExtension environmentEndpointWebExtension(ApplicationWritableEnvironmentEndpoint endpoint,
        AppEnvironmentManager environment) {
        return new ApplicationWritableEnvironmentEndpointWebExtension(endpoint, environment);
    }
}
