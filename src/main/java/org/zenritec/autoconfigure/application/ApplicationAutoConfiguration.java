/*
 * Declares three beans, each skipped when the context already holds one of its type:
 * ApplicationInfoProperties bound from spring.application, an AppContext for this instance, and an
 * AppStartupReporter.
 */
package org.zenritec.autoconfigure.application;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.zenritec.core.application.AppContext;
import org.zenritec.core.application.startup.AppStartupReporter;

/**
 * Registers what the application knows of itself: its info, its instance and its start-up
 * timings.
 */
@SpringBootConfiguration
public class ApplicationAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(prefix = "spring.application")
    public ApplicationInfoProperties applicationInfoProperties(Environment environment) {
        ApplicationInfoProperties properties = new ApplicationInfoProperties();
        // Active profiles are filled in before binding, so dev and local become dev,local, and
        // none gives an empty string. If spring.application.profiles.active is set, binding can
        // overwrite this value.
        properties.getProfiles().setActive(String.join(",", environment.getActiveProfiles()));
        return properties;
    }

    @Bean
    @ConditionalOnMissingBean
    public AppContext appContext(Environment environment) {
        // server.address falls back to an empty string when it is unset.
        return new AppContext(new AppContext.AppInstance(environment.getProperty("server.address", "")));
    }

    @Bean
    @ConditionalOnMissingBean
    public static AppStartupReporter appStartupReporter() {
        return new AppStartupReporter();
    }
}
