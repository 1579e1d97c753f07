/*
 * Servlet counterpart of the reactive simple security setup. When endpoint security is on, the
 * application is servlet-based and neither SecurityConfigInfo nor WebSecurityConfigurerAdapter is
 * on the classpath, it registers an ActuatorSecurityServletFilter over the actuator path.
 */
package org.zenritec.actuate.autoconfigure.security;

import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.autoconfigure.security.condition.ConditionalOnEndpointsSecurityEnabled;
import org.zenritec.actuate.security.ActuatorSecurityServletFilter;
import org.zenritec.actuate.util.ActuatorHelper;

@ConditionalOnEndpointsSecurityEnabled
@SpringBootConfiguration( proxyBeanMethods = true )
@ConditionalOnWebApplication( type = ConditionalOnWebApplication.Type.SERVLET )
@ConditionalOnMissingClass( value = { "org.zenritec.security.config.SecurityConfigInfo",
    "org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter" } )
public class ActuatorSimpleSecurityServletAutoConfiguration {
    @Bean
    protected FilterRegistrationBean<ActuatorSecurityServletFilter> actuatorSecurityRequestFilter(
        ManagementEnpointsSecurityProperties managementActuatorSecurityProperties,
        @Qualifier( "actuatorRowTokenProvider" ) Supplier<String> token, ActuatorHelper actuatorHelper) {
        FilterRegistrationBean<ActuatorSecurityServletFilter> registration = new FilterRegistrationBean<>();
        // The username and token are read once, at bean creation. The token is the configured one
        // or the value generated by actuatorRowTokenProvider.
        registration.setFilter(
            new ActuatorSecurityServletFilter(actuatorHelper, managementActuatorSecurityProperties.getAuth().getUsername(), token.get()));
        registration.addUrlPatterns( actuatorHelper.getActuatorPath() + "/*" );
        registration.setName( "ActuatorSecurityRequestFilter" );
        // Order 1 places this filter after filters with lower orders, such as healthCheckFilter at
        // Integer.MIN_VALUE when both are registered.
        registration.setOrder( 1 );
        return registration;
    }
}
