/*
 * Locks down Spring Boot actuator endpoints in a servlet app with a dedicated filter chain that
 * matches actuator paths only. The chain keeps no session and uses HTTP Basic against one
 * in-memory user. That user's name and roles come from the auth settings, and its password is the
 * value from the injected token supplier. Health and Prometheus scrape endpoints are open to all,
 * and every other endpoint needs one of the configured roles. A filter placed ahead of Basic
 * authentication rejects any request that carries an X-Real-IP header before credentials are
 * checked.
 */
package org.zenritec.actuate.autoconfigure.security;

import java.io.IOException;
import java.util.function.Supplier;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.security.servlet.EndpointRequest;
import org.springframework.boot.actuate.health.HealthEndpoint;
import org.springframework.boot.actuate.metrics.export.prometheus.PrometheusScrapeEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.ReactiveAuthenticationManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.web.filter.OncePerRequestFilter;
import org.zenritec.actuate.autoconfigure.constants.ActuatorSecurityConstants;
import org.zenritec.actuate.autoconfigure.security.condition.ConditionalOnEndpointsSecurityEnabled;
import org.zenritec.sdk.toolkit.constants.ArrayPool;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;
import org.zenritec.security.config.SecurityConfigInfo;
import org.zenritec.security.model.SecureAuth;

/**
 * Active only for servlet apps when management.endpoints.security.enabled is true and the listed
 * security classes are present. Order -9287 puts this adapter's filter chain ahead of adapters
 * with higher order values.
 */
@ConditionalOnEndpointsSecurityEnabled
@SpringBootConfiguration(proxyBeanMethods = true)
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@Order(ActuatorSecurityConstants.ACTUATOR_FILTER_ORDER)
@ConditionalOnClass({
                        SecurityConfigInfo.class, WebSecurityConfigurerAdapter.class,
                        ReactiveAuthenticationManager.class, SessionCreationPolicy.class,
                        SecurityFilterChain.class
})
public class ActuatorSpringSecurityServletAutoConfiguration extends WebSecurityConfigurerAdapter {
    // Source of the auth settings (username and roles), read by both configure and
    // userDetailsManager.
    private ManagementEnpointsSecurityProperties managementActuatorSecurityProperties;
    // Yields the Basic password; get is called only when the user is built, so a later change in
    // its value does not reach the stored user.
    private Supplier<String> tokenSupplier;

    public ActuatorSpringSecurityServletAutoConfiguration(
                                                          ManagementEnpointsSecurityProperties managementActuatorSecurityProperties,
                                                          @Qualifier("actuatorRowTokenProvider") Supplier<String> tokenSupplier) {
        this.managementActuatorSecurityProperties = managementActuatorSecurityProperties;
        this.tokenSupplier = tokenSupplier;
    }

    // Every rule below applies only to requests that EndpointRequest.toAnyEndpoint matches, and
    // other application paths are left to other chains. The health and Prometheus matcher must
    // come before anyRequest, because authorization rules are checked in order and the first match
    // wins. The roles passed to hasAnyRole are the same list given to the in-memory user, so that
    // user passes the check.
    @Override
    protected void configure(final HttpSecurity http) throws Exception {
        final SecureAuth auth = this.managementActuatorSecurityProperties.getAuth();

        http
                .requestMatcher(EndpointRequest.toAnyEndpoint()).headers().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .userDetailsService(userDetailsManager())
                .addFilterBefore(forbidOuterAccessFilter(), BasicAuthenticationFilter.class)
                .authorizeRequests()
                .requestMatchers(EndpointRequest.to(HealthEndpoint.class,
                                                    PrometheusScrapeEndpoint.class))
                .permitAll()
                .anyRequest()
                .hasAnyRole(auth.getRoles().toArray(ArrayPool.EMPTY_STRING_ARRAY))
                .and()
                .httpBasic();


    }

    // Builds the single user the chain authenticates against. The {noop} prefix tells Spring
    // Security's delegating password encoder to compare the token as plain text. The manager is
    // given the adapter's authentication manager, which InMemoryUserDetailsManager uses to
    // re-authenticate the user when a password change is requested.
    @SuppressWarnings("deprecation")
    protected InMemoryUserDetailsManager userDetailsManager() throws Exception {
        final SecureAuth auth = this.managementActuatorSecurityProperties.getAuth();
        InMemoryUserDetailsManager manager = new InMemoryUserDetailsManager(
                User.withUsername(auth.getUsername()).password("{noop}" + tokenSupplier.get())
                        .roles(auth.getRoles().toArray(ArrayPool.EMPTY_STRING_ARRAY))
                        .build()
        );

        manager.setAuthenticationManager(super.authenticationManager());
        return manager;
    }

    //禁止外部访问
    private OncePerRequestFilter forbidOuterAccessFilter() {
        return new OncePerRequestFilter() {
            @Override
            protected void doFilterInternal(HttpServletRequest request,
                                            HttpServletResponse response, FilterChain chain) throws ServletException, IOException {

                String remoteAddr = request.getHeader("X-Real-IP");
                //带有X-Real-IP头的请求视为外部访问，直接阻断
                if (StrUtil.isNotEmpty(remoteAddr)) {
                    // Answers 404 rather than 401 or 403, and the return skips the rest of the
                    // chain, so Basic authentication never runs for such a request.
                    response.sendError(HttpStatus.NOT_FOUND.value());
                    return;
                }
                // Requests without the header, or with an empty one, go on to Basic authentication
                // and the role checks.
                chain.doFilter(request, response);
            }
        };
    }

}
