/*
 * Tests the actuator security auto-configurations, which pick a simple filter or a Spring Security
 * chain for servlet and reactive stacks. Hiding the security packages with PLAIN selects the
 * simple variant. The shared guards() check runs the same requests through MockMvc or
 * WebTestClient via the Call interface. Health must be open, and env must need Basic credentials
 * of user "actuator" with the access token. The two variants differ only in how health answers a
 * request with X-Real-IP. Separate tests cover a generated token for an empty access-token and a
 * real server receiving a path that contains "..".
 */
package org.zenritec.actuate.autoconfigure.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.function.Supplier;

import javax.servlet.Filter;

import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.autoconfigure.endpoint.EndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.web.WebEndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.env.EnvironmentEndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.health.HealthEndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.web.server.ManagementContextAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.security.reactive.ReactiveSecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.web.reactive.WebFluxAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.boot.test.context.runner.ReactiveWebApplicationContextRunner;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.context.AnnotationConfigServletWebServerApplicationContext;
import org.springframework.context.ApplicationContext;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.zenritec.test.AutoConfigs;

class SecurityJobsTest {

    /**
     * Both servlet and reactive auto-configurations are listed, and the runner type decides which
     * web stack the context is.
     */
    private static final AutoConfigurations CONFIGS = AutoConfigs.of(EndpointAutoConfiguration.class,
            WebEndpointAutoConfiguration.class, HealthEndpointAutoConfiguration.class, EnvironmentEndpointAutoConfiguration.class,
            ManagementContextAutoConfiguration.class, WebMvcAutoConfiguration.class, WebFluxAutoConfiguration.class,
            DispatcherServletAutoConfiguration.class, SecurityAutoConfiguration.class, ReactiveSecurityAutoConfiguration.class,
            ActuatorSecurityAutoConfiguration.class,
            ActuatorSimpleSecurityServletAutoConfiguration.class, ActuatorSpringSecurityServletAutoConfiguration.class,
            ActuatorSimpleSecurityReactiveAutoConfiguration.class, ActuatorSpringSecurityReactiveAutoConfiguration.class);

    private static final String[] PROPERTIES = { "management.endpoints.web.exposure.include=*",
            "management.endpoints.security.enabled=true", "management.endpoints.security.auth.access-token=secret" };

    /**
     * These are Basic credentials for user "actuator" with the configured token "secret" as the
     * password. Appending "x" to them, as guards does, spoils the encoded value.
     */
    private static final String BASIC = "Basic " + Base64.getEncoder().encodeToString("actuator:secret".getBytes());

    /** Neither the security jar nor Spring Security. */
    private static final FilteredClassLoader PLAIN = new FilteredClassLoader("org.zenritec.security.config",
            "org.springframework.security");

    private final WebApplicationContextRunner servlet = new WebApplicationContextRunner().withConfiguration(CONFIGS)
            .withPropertyValues(PROPERTIES);

    private final ReactiveWebApplicationContextRunner reactive = new ReactiveWebApplicationContextRunner()
            .withConfiguration(CONFIGS).withPropertyValues(PROPERTIES);

    @Test
    void emptyTokenIsGeneratedOnceAndEncrypted() {
        // An empty access-token makes the configuration generate one. Two calls must return the
        // same 32-character value, and the encrypted provider yields a 344-character string.
        servlet.withClassLoader(PLAIN).withPropertyValues("management.endpoints.security.auth.access-token=").run(context -> {
            Supplier<?> token = context.getBean("actuatorRowTokenProvider", Supplier.class);
            assertThat(token.get()).isEqualTo(token.get()).asString().hasSize(32);
            assertThat(context.getBean("actuatorEncryptedTokenProvider", Supplier.class).get()).asString().hasSize(344);
        });
    }

    @Test
    void simpleServletFilter() {
        servlet.withClassLoader(PLAIN)
                .run(context -> guards(mvc(context, context.getBean(FilterRegistrationBean.class).getFilter()), 200));
    }

    @Test
    void simpleServletFilterDecidesOnTheServedPath() {
        // A real server on a random local port is used because MockMvc would not send the raw
        // "../" path. The filter must judge the path actually served, /actuator/env, so the answer
        // is 401 and the health prefix does not open it.
        new WebApplicationContextRunner(AnnotationConfigServletWebServerApplicationContext::new).withClassLoader(PLAIN)
                .withConfiguration(CONFIGS).withConfiguration(AutoConfigurations.of(ServletWebServerFactoryAutoConfiguration.class))
                .withPropertyValues(PROPERTIES).withPropertyValues("server.port=0", "server.address=127.0.0.1").run(context -> {
                    int port = ((WebServerApplicationContext) context.getSourceApplicationContext()).getWebServer().getPort();
                    URL url = new URL("http://127.0.0.1:" + port + "/actuator/health/../env");
                    assertThat(((HttpURLConnection) url.openConnection()).getResponseCode()).isEqualTo(401);
                });
    }

    @Test
    void springSecurityServletChain() {
        // With Spring Security present, its filter chain bean is the filter applied, and health
        // with X-Real-IP answers 404.
        servlet.run(context -> guards(mvc(context, context.getBean("springSecurityFilterChain", Filter.class)), 404));
    }

    @Test
    void simpleWebFilter() {
        reactive.withClassLoader(PLAIN).run(context -> guards(client(context), 200));
    }

    @Test
    void springSecurityReactiveChain() {
        reactive.run(context -> guards(client(context), 404));
    }

    /**
     * Call sends a GET with one header and returns the status, so guards runs the same checks
     * against both stacks.
     */
    interface Call {
        int status(String path, String header, String value) throws Exception;
    }

    private static Call mvc(WebApplicationContext context, Filter filter) {
        // A fresh MockMvc is built with the given filter on every call.
        return (p, h, v) -> MockMvcBuilders.webAppContextSetup(context).addFilters(filter).build()
                .perform(get(p).header(h, v)).andReturn().getResponse().getStatus();
    }

    private static Call client(ApplicationContext context) {
        return (p, h, v) -> WebTestClient.bindToApplicationContext(context).build().get().uri(p)
                .header(h, v).exchange().expectBody().returnResult().getStatus().value();
    }

    /** Health open (X-Real-IP: outer), env only with the user and token. */
    private static void guards(Call call, int outer) throws Exception {
        assertThat(call.status("/actuator/health", "Accept", "*/*")).isEqualTo(200);
        // Only this check differs between variants: the simple filters return 200, and the Spring
        // Security chains return 404.
        assertThat(call.status("/actuator/health", "X-Real-IP", "x")).isEqualTo(outer);
        assertThat(call.status("/actuator/env", "Accept", "*/*")).isEqualTo(401);
        // Credentials that are present but wrong still answer 401, the same as having no
        // credentials at all.
        assertThat(call.status("/actuator/env", "Authorization", BASIC + "x")).isEqualTo(401);
        assertThat(call.status("/actuator/env", "Authorization", BASIC)).isEqualTo(200);
    }
}
