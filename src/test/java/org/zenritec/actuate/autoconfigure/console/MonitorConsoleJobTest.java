/*
 * Runs the monitor console end to end, once on a servlet stack and once on a reactive stack, with
 * the same console auto-configurations and properties. Each test logs in with the configured
 * credentials and takes the "console-token" cookie from the login response. It then sends that
 * cookie on the console API calls and checks their JSON against the application name, the exposed
 * endpoint and the context events. The servlet test also checks that the page is open while the
 * API and a wrong password answer 401.
 */
package org.zenritec.actuate.autoconfigure.console;

import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.autoconfigure.endpoint.EndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.web.WebEndpointAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.web.reactive.WebFluxAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.boot.test.context.runner.ReactiveWebApplicationContextRunner;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.zenritec.actuate.autoconfigure.startup.AppStartupEndpointAutoConfiguration;
import org.zenritec.autoconfigure.application.ApplicationAutoConfiguration;
import org.zenritec.test.AutoConfigs;

class MonitorConsoleJobTest {

    /**
     * The username and password here are what the login body must match. The application name
     * "demo" is what /console/api/application returns as name. Exposing only "startup" gives the
     * endpoint that the servlet test expects in /console/api/endpoints.
     */
    private static final String[] PROPERTIES = {"spring.application.name=demo", "management.console.enabled=true",
            "management.console.username=admin", "management.console.password=pw",
            "management.endpoints.web.exposure.include=startup"};
    /**
     * This holds only the opening of the JSON body, so callers append the password and the closing
     * quote and brace. With "pw" it becomes {"username":"admin","password":"pw"}.
     */
    private static final String LOGIN = "{\"username\":\"admin\",\"password\":\"";

    private final AutoConfigurations configs = AutoConfigs.of(ApplicationAutoConfiguration.class,
            AppStartupEndpointAutoConfiguration.class, MonitorConsoleAutoConfiguration.class,
            MonitorConsoleServletAutoConfiguration.class, MonitorConsoleReactiveAutoConfiguration.class);
    /**
     * Actuator's endpoint and web endpoint auto-configurations supply the endpoint infrastructure
     * that exposes "startup" over the web.
     */
    private final AutoConfigurations endpoints = AutoConfigurations.of(EndpointAutoConfiguration.class,
            WebEndpointAutoConfiguration.class);

    @Test
    void servletConsole() {
        // The servlet web server factory and MVC auto-configurations are added only here, on top
        // of the shared sets.
        new WebApplicationContextRunner().withConfiguration(configs).withConfiguration(endpoints)
                .withConfiguration(AutoConfigurations.of(ServletWebServerFactoryAutoConfiguration.class, WebMvcAutoConfiguration.class))
                .withPropertyValues(PROPERTIES).run(context -> {
                    MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
                    // The console page itself is served without a token, while the API call below
                    // is refused until one is sent.
                    mvc.perform(get("/console")).andExpect(status().isOk());
                    mvc.perform(get("/console/api/application")).andExpect(status().isUnauthorized());
                    // The username is right but the password is not, so this shows the password is
                    // actually compared.
                    mvc.perform(login("wrong")).andExpect(status().isUnauthorized());
                    // The token comes back as a cookie named console-token, and this same Cookie
                    // object is replayed on every later API call.
                    Cookie token = mvc.perform(login("pw")).andReturn().getResponse().getCookie("console-token");
                    mvc.perform(get("/console/api/application").cookie(token)).andExpect(jsonPath("$.name").value("demo"));
                    mvc.perform(get("/console/api/endpoints").cookie(token)).andExpect(jsonPath("$[*].id", hasItem("startup")));
                    // ContextRefreshedEvent is published when the runner refreshes the context, so
                    // it is already recorded by the time the test queries the events.
                    mvc.perform(get("/console/api/events").cookie(token))
                            .andExpect(jsonPath("$[*].type", hasItem("ContextRefreshedEvent")));
                });
    }

    private static RequestBuilder login(String password) {
        return post("/console/login").contentType(MediaType.APPLICATION_JSON).content(LOGIN + password + "\"}");
    }

    @Test
    void reactiveConsole() {
        new ReactiveWebApplicationContextRunner().withConfiguration(configs).withConfiguration(endpoints)
                .withConfiguration(AutoConfigurations.of(WebFluxAutoConfiguration.class)).withPropertyValues(PROPERTIES)
                .run(context -> {
                    WebTestClient web = WebTestClient.bindToApplicationContext(context).build();
                    // The token value is cut from the first Set-Cookie header. Splitting
                    // "console-token=abc; Path=/" on '=' or ';' gives ["console-token", "abc", "
                    // Path", "/"], so index 1 is the value. This works only while the token cookie
                    // is the first header and its value holds neither character.
                    String token = web.post().uri("/console/login").contentType(MediaType.APPLICATION_JSON)
                            .bodyValue(LOGIN + "pw\"}").exchange().returnResult(Void.class)
                            .getResponseHeaders().getFirst("Set-Cookie").split("[=;]")[1];
                    web.get().uri("/console/api/application").cookie("console-token", token).exchange()
                            .expectBody().jsonPath("$.name").isEqualTo("demo");
                    // The reactive test skips the unauthorized and endpoint checks and only checks
                    // the name and the events after login.
                    web.get().uri("/console/api/events").cookie("console-token", token).exchange()
                            .expectBody().jsonPath("$[*].type").value(hasItem("ContextRefreshedEvent"));
                });
    }
}
