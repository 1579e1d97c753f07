/*
 * Exposes an actuator endpoint over the application registry when the Spring Cloud bootstrap is
 * disabled. The nested configuration applies only when there is an AppRegistry bean and the
 * actuator Endpoint annotation is on the classpath. It hands the endpoint the registry and any
 * registration bean.
 */
package org.zenritec.actuate.autoconfigure.bootstrap.registry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnEnabledEndpoint;
import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.bootstrap.registry.AppRegistryEndpoint;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnSpringCloudBootstrapDisabled;
import org.zenritec.core.bootstrap.registry.AppRegistration;
import org.zenritec.core.bootstrap.registry.AppRegistry;

@SpringBootConfiguration
@ConditionalOnSpringCloudBootstrapDisabled
public class AppServiceRegistryAutoConfiguration {

    @ConditionalOnBean(AppRegistry.class)
    @ConditionalOnSpringCloudBootstrapDisabled
    @ConditionalOnClass(Endpoint.class)
    protected class AppServiceRegistryEndpointConfiguration {

        /**
         * This field is optional: it stays null when no AppRegistration bean exists, and that null
         * is passed on to the endpoint.
         */
        @Autowired(required = false)
        private AppRegistration appRegistration;

        @Bean
        @ConditionalOnEnabledEndpoint(endpoint = AppRegistryEndpoint.class)
        public AppRegistryEndpoint serviceRegistryEndpoint(final AppRegistry serviceRegistry) {
            final AppRegistryEndpoint endpoint = new AppRegistryEndpoint(serviceRegistry);
            // The registration is supplied through a setter rather than the constructor, so the
            // endpoint is still built when no registration is present.
            endpoint.setRegistration(this.appRegistration);
            return endpoint;
        }

    }


}
