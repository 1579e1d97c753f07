/*
 * Registers the application startup actuator endpoint when AppStartupReporter is on the classpath.
 */
package org.zenritec.actuate.autoconfigure.startup;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.startup.AppStartupEndpoint;
import org.zenritec.core.application.startup.AppStartupReporter;

@SpringBootConfiguration
@ConditionalOnClass({
                        AppStartupReporter.class
})
public class AppStartupEndpointAutoConfiguration {

    // Requires an AppStartupReporter bean in the context, because the class condition only checks
    // the classpath. Skipped if an AppStartupEndpoint bean already exists.
    @Bean
    @ConditionalOnMissingBean
    protected AppStartupEndpoint appStartupEndpoint(AppStartupReporter appStartupReporter) {
        return new AppStartupEndpoint(appStartupReporter);
    }

}
