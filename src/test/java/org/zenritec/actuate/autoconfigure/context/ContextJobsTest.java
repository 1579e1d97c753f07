/*
 * Exercises the refresh, rule, lifecycle and writable-environment endpoints. Some tests run in a
 * lightweight ApplicationContextRunner, and others run in a full non-web SpringApplication started
 * from App, because config-file reloading and restart need a real application. The refresh test
 * writes a temp properties file, changes it, refreshes, and then checks both the bound
 * DemoProperties and the refresh-scoped greeter. The environment test writes properties through
 * the web extension. A value that DemoProperties cannot bind turns the refresh-scope health
 * indicator DOWN, and resetting the written keys brings it back UP.
 */
package org.zenritec.actuate.autoconfigure.context;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.actuate.health.Status;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.core.env.Environment;
import org.zenritec.actuate.autoconfigure.bootstrap.rule.AppRuleAutoConfiguration;
import org.zenritec.actuate.bootstrap.rule.AppRuleEndpoint;
import org.zenritec.actuate.context.ApplicationRefreshEndpoint;
import org.zenritec.actuate.context.ApplicationRefreshScopeHealthIndicator;
import org.zenritec.actuate.context.ApplicationRestartEndpoint;
import org.zenritec.actuate.env.ApplicationWritableEnvironmentEndpointWebExtension;
import org.zenritec.autoconfigure.context.AppLifecycleMvcEndpointAutoConfiguration;
import org.zenritec.autoconfigure.context.AppRefreshAutoConfiguration;
import org.zenritec.core.bootstrap.rule.AppRuleContextRefresher;
import org.zenritec.test.AutoConfigs;

class ContextJobsTest {

    /**
     * These are shared by the runner and by start(). Restart, pause and resume are switched on
     * explicitly next to exposing every web endpoint.
     */
    private static final String[] ENDPOINTS = {"management.endpoints.web.exposure.include=*",
        "management.endpoint.restart.enabled=true", "management.endpoint.pause.enabled=true",
        "management.endpoint.resume.enabled=true"};

    /**
     * DemoProperties is a user configuration, so demo.* properties written through the environment
     * endpoint have a binding target.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
        .withConfiguration(AutoConfigs.of(AppRefreshAutoConfiguration.class, AppLifecycleMvcEndpointAutoConfiguration.class,
            AppRefreshEndpointAutoConfiguration.class, AppWritableEnvironmentEndpointAutoConfiguration.class,
            AppRuleAutoConfiguration.class))
        .withUserConfiguration(DemoProperties.class)
        .withPropertyValues(ENDPOINTS);

    @Test
    void ruleEndpointRefreshesOnChange() {
        runner.run(context -> {
            AppRuleEndpoint endpoint = context.getBean(AppRuleEndpoint.class);
            endpoint.write("a", "allow");
            endpoint.write("b", "deny");
            // The third write repeats an unchanged value. It reports refreshed=false, and the
            // version stays at 2, the number of earlier writes that changed a rule.
            assertThat(endpoint.write("b", "deny")).containsEntry("refreshed", false).containsEntry("version", 2L);
            assertThat(endpoint.rules().get("rules")).hasToString("{a=allow, b=deny}");
        });
    }

    @Test
    void ruleEndpointWritesTheApplicationsRefresher() {
        AppRuleContextRefresher own = new AppRuleContextRefresher();
        // The application registers its own refresher under a bean name, and the endpoint's write
        // lands in that very instance, not in a separate one.
        runner.withBean("myRules", AppRuleContextRefresher.class, () -> own).run(context -> {
            context.getBean(AppRuleEndpoint.class).write("a", "allow");
            assertThat(own.getRules()).containsEntry("a", "allow");
        });
    }

    @Test
    void refreshReloadsConfigFiles(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("demo.properties");
        Files.write(file, "demo.greeting=old\n".getBytes());
        // The file is added as an extra config location, so the refresh below rereads it from
        // disk.
        try (ConfigurableApplicationContext context = start("--spring.config.additional-location=" + file.toUri())) {
            Supplier<?> greeter = context.getBean(Supplier.class);
            assertThat(greeter.get()).isEqualTo("old");
            Files.write(file, "demo.greeting=new\n".getBytes());
            // refresh() returns the keys whose values changed, here only demo.greeting.
            assertThat(context.getBean(ApplicationRefreshEndpoint.class).refresh()).containsExactly("demo.greeting");
            assertThat(context.getBean(DemoProperties.class).getGreeting()).isEqualTo("new");
            // The greeter captured the property once when it was created, so "new" from the same
            // proxy reference proves the refresh scope rebuilt the bean.
            assertThat(greeter.get()).isEqualTo("new");
        }
    }

    @Test
    void pauseResumeRestart() {
        ConfigurableApplicationContext context = start("--demo.greeting=args");
        ApplicationRestartEndpoint endpoint = context.getBean(ApplicationRestartEndpoint.class);
        assertThat(endpoint.getPauseEndpoint().pause()).isTrue();
        // A second pause on a context that is already paused returns false.
        assertThat(endpoint.getPauseEndpoint().pause()).isFalse();
        assertThat(endpoint.getResumeEndpoint().resume()).isTrue();
        // doRestart builds a new context, and the greeter there still returns "args", so the
        // original command-line arguments survive the restart.
        try (ConfigurableApplicationContext restarted = endpoint.doRestart()) {
            assertThat(restarted.getBean(Supplier.class).get()).isEqualTo("args");
        }
    }

    @Test
    void restartConfigurationFollowsSpringIntegration() {
        // Which restart endpoint bean exists depends on the classpath. Hiding the
        // org.springframework.integration packages swaps restartEndpoint for
        // restartEndpointWithoutIntegration.
        runner.run(context -> assertThat(context).hasBean("restartEndpoint")
            .doesNotHaveBean("restartEndpointWithoutIntegration"));
        runner.withClassLoader(new FilteredClassLoader("org.springframework.integration")).run(context -> assertThat(context)
            .hasBean("restartEndpointWithoutIntegration").doesNotHaveBean("restartEndpoint"));
    }

    @Test
    void writableEnvironmentAndRebindErrorInHealth() {
        // The sanitize pattern secret.* is why secret.key reads back as "******" while demo.x
        // shows its real value.
        runner.withPropertyValues("management.endpoint.env.keys-to-sanitize=secret.*").run(context -> {
            ApplicationWritableEnvironmentEndpointWebExtension env = context.getBean(
                ApplicationWritableEnvironmentEndpointWebExtension.class);
            ApplicationRefreshScopeHealthIndicator health = context.getBean(ApplicationRefreshScopeHealthIndicator.class);
            env.write("demo.x", "1");
            env.write("secret.key", "2");
            assertThat(env.environmentEntry("demo.x").getBody().getProperty().getValue()).isEqualTo("1");
            assertThat(env.environmentEntry("secret.key").getBody().getProperty().getValue()).isEqualTo("******");
            // "many" cannot bind to DemoProperties.setNumber(int), which turns the refresh-scope
            // health DOWN. reset() then returns and removes all three written keys, after which
            // demo.x answers 404 and health is UP again.
            env.write("demo.number", "many");
            assertThat(health.health().getStatus()).isEqualTo(Status.DOWN);
            assertThat(env.reset()).containsOnlyKeys("demo.x", "secret.key", "demo.number");
            assertThat(env.environmentEntry("demo.x").getStatus()).isEqualTo(404);
            assertThat(health.health().getStatus()).isEqualTo(Status.UP);
        });
    }

    private static ConfigurableApplicationContext start(String... args) {
        // ENDPOINTS are default properties here, so command-line arguments such as --demo.greeting
        // take precedence.
        return new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE).properties(ENDPOINTS).run(args);
    }

    @Configuration
    @ImportAutoConfiguration({AppRefreshAutoConfiguration.class, AppLifecycleMvcEndpointAutoConfiguration.class,
        AppRefreshEndpointAutoConfiguration.class})
    @EnableConfigurationProperties(DemoProperties.class)
    static class App {

        @Bean
        @Scope(value = "refresh", proxyMode = ScopedProxyMode.INTERFACES)
        Supplier<String> greeter(Environment environment) {
            // The value is read once, when the bean is created, and the lambda closes over that
            // String. Only a rebuild of the bean by the refresh scope changes what it returns. The
            // INTERFACES proxy mode makes the bean a proxy of Supplier.
            String greeting = environment.getProperty("demo.greeting");
            return () -> greeting;
        }
    }

    @ConfigurationProperties("demo")
    @EnableConfigurationProperties
    static class DemoProperties {
        private String greeting;

        public String getGreeting() {
            return greeting;
        }

        public void setGreeting(String greeting) {
            this.greeting = greeting;
        }

        /**
         * The value is ignored. The int parameter exists so that a non-numeric demo.number fails
         * to bind.
         */
        public void setNumber(int number) {
        }
    }
}
