/*
 * In servlet applications that have javax.servlet.Filter, defines a
 * ReloadHealthCheckerServletFilter named healthCheckFilter. It then registers that filter ahead of
 * other filters for the paths in ReloadHealthCheckerFilter.URLS. The registration method receives
 * the filter bean by type.
 */
package org.zenritec.actuate.autoconfigure.reload;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.monitor.reload.filter.ReloadHealthCheckerFilter;
import org.zenritec.monitor.reload.filter.ReloadHealthCheckerServletFilter;

@SpringBootConfiguration
@ConditionalOnWebApplication( type = ConditionalOnWebApplication.Type.SERVLET )
@ConditionalOnClass( name = "javax.servlet.Filter" )
public class ServletHealthCheckAutoConfiguration {

    /**
     * Backs off by bean name, not by type, so any bean called healthCheckFilter suppresses this
     * one.
     */
    @Bean( name = "healthCheckFilter" )
    @ConditionalOnMissingBean( name = { "healthCheckFilter" } )
    protected ReloadHealthCheckerServletFilter healthCheckFilter() {
        return new ReloadHealthCheckerServletFilter();
    }

    @Bean
    protected FilterRegistrationBean<ReloadHealthCheckerServletFilter> healthCheckFilterBean(
        ReloadHealthCheckerServletFilter healthCheckFilter) {
        FilterRegistrationBean<ReloadHealthCheckerServletFilter> registration
            = new FilterRegistrationBean<>(healthCheckFilter);
        registration.setName("healthCheckFilter");
        // Integer.MIN_VALUE is the lowest possible order, so this filter runs before filters with
        // higher orders, such as the actuator security filter at order 1.
        registration.setOrder(Integer.MIN_VALUE);
        registration.addUrlPatterns(ReloadHealthCheckerFilter.URLS);
        return registration;
    }
}
