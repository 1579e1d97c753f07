/*
 * For reactive applications with endpoint security enabled and neither SecurityConfigInfo nor
 * EnableWebFluxSecurity on the classpath, registers a WebFilter that guards actuator requests with
 * the configured username and token.
 */
package org.zenritec.actuate.autoconfigure.security;

import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.autoconfigure.security.condition.ConditionalOnEndpointsSecurityEnabled;
import org.zenritec.actuate.security.ActuatorSecurityWebFilter;
import org.zenritec.actuate.util.ActuatorHelper;

@ConditionalOnEndpointsSecurityEnabled
@SpringBootConfiguration( proxyBeanMethods = true )
@ConditionalOnWebApplication( type = ConditionalOnWebApplication.Type.REACTIVE )
@ConditionalOnMissingClass( value = { "org.zenritec.security.config.SecurityConfigInfo",
    "org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity" } )
public class ActuatorSimpleSecurityReactiveAutoConfiguration {
    @Bean
    @ConditionalOnMissingBean
    protected ActuatorSecurityWebFilter actuatorSecurityWebfluxFilter(
        ManagementEnpointsSecurityProperties managementActuatorSecurityProperties,
        @Qualifier( "actuatorRowTokenProvider" ) Supplier<String> token, ActuatorHelper actuatorHelper) {
        // token.get() runs once here, so the filter keeps the token as it was at startup. That is
        // the configured token or, if none was set, the value actuatorRowTokenProvider generated
        // and stored. The properties, helper and token supplier come from
        // ActuatorSecurityAutoConfiguration.
        return new ActuatorSecurityWebFilter(actuatorHelper, managementActuatorSecurityProperties.getAuth().getUsername(), token.get());
    }
}
