/*
 * Wires the refresh machinery: a refresh scope, a rebinder for configuration-properties beans and
 * a context refresher that takes both. The imported property source bootstrap configuration
 * becomes a bean, so the refresher can be given it; each bean here yields to one the application
 * defines itself.
 */
package org.zenritec.autoconfigure.context;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.ConfigurableEnvironment;
import org.zenritec.autoconfigure.bootstrap.AppPropertySourceBootstrapConfiguration;
import org.zenritec.core.context.properties.AppConfigurationPropertiesRebinder;
import org.zenritec.core.context.refresh.AppContextRefresher;
import org.zenritec.core.context.scope.refresh.AppRefreshScope;

/**
 * Registers the refresh scope, the rebinder of {@code @ConfigurationProperties} beans and the
 * context refresher over them.
 */
@SpringBootConfiguration
@Import(AppPropertySourceBootstrapConfiguration.class)
public class AppRefreshAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public static AppRefreshScope refreshScope() {
        return new AppRefreshScope();
    }

    @Bean
    @ConditionalOnMissingBean
    public AppConfigurationPropertiesRebinder configurationPropertiesRebinder(ApplicationContext context) {
        return new AppConfigurationPropertiesRebinder(context);
    }

    @Bean
    @ConditionalOnMissingBean
    public AppContextRefresher contextRefresher(ConfigurableEnvironment environment,
        AppPropertySourceBootstrapConfiguration propertySourceBootstrap, AppConfigurationPropertiesRebinder rebinder,
        AppRefreshScope scope) {
        // Depends on the Environment, the imported bootstrap configuration and the two beans
        // above, so it is created only after they are.
        return new AppContextRefresher(environment, propertySourceBootstrap, rebinder, scope);
    }
}
