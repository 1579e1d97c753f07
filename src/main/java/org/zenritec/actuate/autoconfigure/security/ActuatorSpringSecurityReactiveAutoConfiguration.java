/*
 * Secures actuator endpoints with Spring Security in reactive applications when SecurityConfigInfo
 * and the WebFlux security types are present. It builds one in-memory user from the configured
 * username, roles and raw token, plus a filter chain limited to endpoint requests. Requests
 * carrying X-Real-IP get a 404 before authentication. Health and Prometheus scrape are open, and
 * other endpoints need HTTP Basic with a configured role.
 */
package org.zenritec.actuate.autoconfigure.security;

import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.security.reactive.EndpointRequest;
import org.springframework.boot.actuate.health.HealthEndpoint;
import org.springframework.boot.actuate.metrics.export.prometheus.PrometheusScrapeEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.security.authentication.ReactiveAuthenticationManager;
import org.springframework.security.authentication.UserDetailsRepositoryReactiveAuthenticationManager;
import org.springframework.security.config.web.server.SecurityWebFiltersOrder;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.core.userdetails.MapReactiveUserDetailsService;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.web.server.SecurityWebFilterChain;
import org.springframework.web.server.WebFilter;
import org.zenritec.actuate.autoconfigure.constants.ActuatorSecurityConstants;
import org.zenritec.actuate.autoconfigure.security.condition.ConditionalOnEndpointsSecurityEnabled;
import org.zenritec.sdk.toolkit.constants.ArrayPool;
import org.zenritec.security.config.SecurityConfigInfo;
import org.zenritec.security.model.SecureAuth;

import reactor.core.publisher.Mono;

@SpringBootConfiguration( proxyBeanMethods = true )
@ConditionalOnWebApplication( type = ConditionalOnWebApplication.Type.REACTIVE )
@ConditionalOnClass( { SecurityConfigInfo.class, ReactiveAuthenticationManager.class, SecurityWebFilterChain.class, SecurityWebFiltersOrder.class } )
@ConditionalOnEndpointsSecurityEnabled
public class ActuatorSpringSecurityReactiveAutoConfiguration {
    // Both fields are set only by the constructor and read when the beans below are built.
    private ManagementEnpointsSecurityProperties managementActuatorSecurityProperties;
    private Supplier<String> tokenSupplier;

    public ActuatorSpringSecurityReactiveAutoConfiguration(ManagementEnpointsSecurityProperties managementActuatorSecurityProperties,
        @Qualifier( "actuatorRowTokenProvider" ) Supplier<String> tokenSupplier) {
        this.managementActuatorSecurityProperties = managementActuatorSecurityProperties;
        this.tokenSupplier = tokenSupplier;
    }

    // The token supplier is called once, so the password is fixed at startup. {noop} makes the
    // default delegating encoder compare the password as plain text, and roles() adds the ROLE_
    // prefix that hasAnyRole checks.
    @Bean
    protected ReactiveAuthenticationManager authenticationManager() {
        SecureAuth secureAuth = managementActuatorSecurityProperties.getAuth();
        return new UserDetailsRepositoryReactiveAuthenticationManager(new MapReactiveUserDetailsService(User.withUsername( secureAuth.getUsername() )
            .password( "{noop}" + tokenSupplier.get() ).roles( secureAuth.getRoles().toArray( ArrayPool.EMPTY_STRING_ARRAY ) )
            .build()));
    }

    // ACTUATOR_FILTER_ORDER places this chain among other SecurityWebFilterChain beans; the first
    // chain whose matcher accepts an exchange handles it.
    @Bean
    @Order( ActuatorSecurityConstants.ACTUATOR_FILTER_ORDER )
    protected SecurityWebFilterChain endpointSecurityWebFilterChain(ServerHttpSecurity http) {
        SecureAuth secureAuth = managementActuatorSecurityProperties.getAuth();
        // With proxyBeanMethods true, authenticationManager() returns the container's singleton,
        // not a new instance. The outer-access filter sits at FIRST, so it runs before
        // authentication and also blocks health and Prometheus requests. Default security headers
        // are turned off.
        http
            .securityMatcher( EndpointRequest.toAnyEndpoint() )
            .headers().disable()
            .authenticationManager( authenticationManager() )
            .addFilterAt( forbidOuterAccessFilter(),SecurityWebFiltersOrder.FIRST )
            .authorizeExchange()
            .matchers( EndpointRequest.to( HealthEndpoint.class, PrometheusScrapeEndpoint.class ) )
            .permitAll()
            .anyExchange()
            .hasAnyRole( secureAuth.getRoles().toArray( ArrayPool.EMPTY_STRING_ARRAY ) )
            .and()
            .httpBasic();
        return http.build();
    }

    private WebFilter forbidOuterAccessFilter() {
        return (exchange, chain) -> {
            ServerHttpRequest request = exchange.getRequest();
            ServerHttpResponse response = exchange.getResponse();
            // Any X-Real-IP header turns the request away, whatever its value; other requests
            // continue down the chain unchanged.
            if ( request.getHeaders().containsKey( "X-Real-IP" ) ) {
                // Both the title and the heading use the reason phrase Not Found, so the response
                // looks like the response to a missing path.
                String notFound = String.format( "<html><head><title>%s</title></head>"
                        + "<body><h2>%s</h2></body></html>",
                    HttpStatus.NOT_FOUND.getReasonPhrase(), HttpStatus.NOT_FOUND.getReasonPhrase()
                );
                response.setStatusCode( HttpStatus.NOT_FOUND );
                response.getHeaders().setContentType( MediaType.TEXT_HTML );
                // Writing the body ends the exchange here; chain.filter is not called, so no later
                // filter or handler sees the request.
                return response.writeWith( Mono.just( response.bufferFactory().wrap( notFound.getBytes() ) ) );
            }
            return chain.filter( exchange );
        };
    }
}
