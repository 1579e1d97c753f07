/*
 * Registers refresh-related actuator beans when the actuator endpoint support and Health classes
 * are present. It is ordered after the app lifecycle and app refresh configurations, so beans they
 * define are visible to the bean conditions here. It imports the restart configurations, one for
 * use with Spring Integration and one without, plus the pause/resume configuration. It also adds a
 * health indicator for the refresh scope. A nested configuration adds a refresh endpoint only when
 * a property-source bootstrap configuration bean exists.
 */
package org.zenritec.actuate.autoconfigure.context;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.EndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnEnabledEndpoint;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.zenritec.actuate.context.ApplicationRefreshEndpoint;
import org.zenritec.actuate.context.ApplicationRefreshScopeHealthIndicator;
import org.zenritec.autoconfigure.bootstrap.AppPropertySourceBootstrapConfiguration;
import org.zenritec.autoconfigure.context.AppLifecycleMvcEndpointAutoConfiguration;
import org.zenritec.autoconfigure.context.AppRefreshAutoConfiguration;
import org.zenritec.core.context.properties.AppConfigurationPropertiesRebinder;
import org.zenritec.core.context.refresh.AppContextRefresher;
import org.zenritec.core.context.scope.refresh.AppRefreshScope;

@SpringBootConfiguration
@AutoConfigureAfter({AppLifecycleMvcEndpointAutoConfiguration.class, AppRefreshAutoConfiguration.class})
@Import(value = {RestartEndpointWithIntegrationConfiguration.class,
    RestartEndpointWithoutIntegrationConfiguration.class,
    PauseResumeEndpointsConfiguration.class})
@ConditionalOnClass({EndpointAutoConfiguration.class, Health.class})
public class AppRefreshEndpointAutoConfiguration {

    // Controlled by management.health.app-refresh.enabled, which falls back to the default health
    // indicator setting when unset.
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnEnabledHealthIndicator("app-refresh")
    ApplicationRefreshScopeHealthIndicator refreshScopeHealthIndicator(ObjectProvider<AppRefreshScope> scope,
        AppConfigurationPropertiesRebinder rebinder){

        // The refresh scope is passed as an ObjectProvider, so the indicator can be built even
        // when no AppRefreshScope bean exists. The rebinder must be present.
        return new ApplicationRefreshScopeHealthIndicator(scope, rebinder);
    }

    // Kept as a separate configuration so its bean condition gates the refresh endpoint alone,
    // without disabling the health indicator above.
    @SpringBootConfiguration
    @ConditionalOnBean(AppPropertySourceBootstrapConfiguration.class)
    protected static class RefreshEndpointConfiguration {

        /**
         * Both endpoint enablement and an AppContextRefresher bean are required. Without a
         * refresher the endpoint is skipped instead of failing injection.
         */
        @Bean
        @ConditionalOnMissingBean
        @ConditionalOnEnabledEndpoint(endpoint = ApplicationRefreshEndpoint.class)
        @ConditionalOnBean(value = AppContextRefresher.class)
        protected ApplicationRefreshEndpoint refreshEndpoint(AppContextRefresher contextRefresher) {
            return new ApplicationRefreshEndpoint(contextRefresher);
        }
    }


}
