package org.zenritec.actuate.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import io.sentry.Sentry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.zenritec.actuate.autoconfigure.tracing.SentryAutoConfiguration;
import org.zenritec.autoconfigure.application.ApplicationAutoConfiguration;
import org.zenritec.monitor.sentry.SentryExceptionHandler;
import org.zenritec.test.AutoConfigs;

import sentry.SentryStandIn;

class SentryJobsTest {

    private final SentryStandIn sentry = start();

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class))
            .withConfiguration(AutoConfigs.of(ApplicationAutoConfiguration.class, SentryAutoConfiguration.class))
            .withPropertyValues("management.export.sentry.enabled=true", "management.export.sentry.organization=acme",
                    "management.export.sentry.host=http://127.0.0.1:" + sentry.port(),
                    "management.export.sentry.auth-token=t0ken", "spring.application.name=api",
                    "spring.application.group=core", "spring.application.version=1.2.0", "spring.profiles.active=qa");

    @AfterEach
    void stop() {
        Sentry.close();
        sentry.stop();
    }

    @Test
    void provisionsTeamProjectAndKeyThenSendsExceptionsWithReleaseAndEnvironment() {
        runner.run(context -> {
            assertThat(sentry.teams).containsOnlyKeys("acme/core");
            assertThat(sentry.projects).containsEntry("acme/core-api", "1");
            assertThat(sentry.keys.get("1")).hasSize(1).allMatch(key -> key.contains("auto-core-core-api"));
            context.getBean(SentryExceptionHandler.class).resolveException(null, null, null,
                    new IllegalStateException("boom"));
            for (int i = 0; i < 100 && sentry.events.get("1").isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertThat(sentry.events.get("1")).hasSize(1).allMatch(event -> event.contains("boom")
                    && event.contains("\"release\":\"api@1.2.0\"") && event.contains("\"environment\":\"QA\""));
        });
    }

    @Test
    void existingTeamIsNotCreatedAgain() {
        sentry.teams.put("acme/core", "{\"slug\":\"core\"}");
        runner.run(context -> assertThat(sentry.keys.get("1")).hasSize(1));
        assertThat(Sentry.isInitialized()).isTrue();
    }

    @Test
    void projectCreateErrorStopsBeforeInit() {
        sentry.server.createContext("/api/0/teams/acme/core/projects/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        runner.run(context -> assertThat(sentry.projects).isEmpty());
        assertThat(sentry.teams).containsKey("acme/core");
        assertThat(Sentry.isInitialized()).isFalse();
    }

    private static SentryStandIn start() {
        try {
            return new SentryStandIn(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
