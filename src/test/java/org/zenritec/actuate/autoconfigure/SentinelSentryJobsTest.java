/*
 * Tests the Sentinel monitor endpoint and health against a local dashboard from
 * SentinelDashboardStandIn, and Sentry set-up and exception reporting against the local server
 * that SentryStandIn runs. Every test gets a new Sentry server on a free port from the field
 * initializer. After each test the Sentry client is closed and that server stopped, so Sentry's
 * global state does not carry into the next test.
 */
package org.zenritec.actuate.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.csp.sentinel.datasource.FileRefreshableDataSource;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;

import io.sentry.Sentry;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;
import org.zenritec.actuate.autoconfigure.sentinel.SentinelMonitorAutoConfiguration;
import org.zenritec.actuate.autoconfigure.tracing.SentryAutoConfiguration;
import org.zenritec.actuate.sentinel.SentinelMonitorEndpoint;
import org.zenritec.autoconfigure.application.ApplicationAutoConfiguration;
import org.zenritec.monitor.sentry.SentryExceptionHandler;
import org.zenritec.test.AutoConfigs;

import sentinel.SentinelDashboardStandIn;
import sentry.SentryStandIn;

class SentinelSentryJobsTest {

    private final SentryStandIn sentry = new SentryStandIn(0);
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class));
    /**
     * Points Sentry at the local server with organization o and group core, which the tests expect
     * as the team key o/core.
     */
    private final ApplicationContextRunner sentryRunner = runner
            .withConfiguration(AutoConfigs.of(ApplicationAutoConfiguration.class, SentryAutoConfiguration.class))
            .withPropertyValues("management.export.sentry.enabled=true", "management.export.sentry.organization=o",
                    "management.export.sentry.host=http://127.0.0.1:" + sentry.port(),
                    "management.export.sentry.auth-token=t", "spring.application.name=api",
                    "spring.application.group=core", "spring.application.version=1.2", "spring.profiles.active=qa");

    /**
     * The field initializer constructing SentryStandIn throws a checked exception, which Java
     * allows only when every constructor declares it.
     */
    SentinelSentryJobsTest() throws Exception {
    }

    @AfterEach
    void stop() {
        Sentry.close();
        sentry.stop();
    }

    @Test
    void sentinelEndpointAndHealth() throws Exception {
        SentinelDashboardStandIn dashboard = new SentinelDashboardStandIn(0);
        String address = "127.0.0.1:" + dashboard.port();
        // The rules go into Sentinel's global FlowRuleManager before the context starts, and the
        // endpoint must report both.
        FlowRuleManager.loadRules(java.util.Arrays.asList(new FlowRule("a"), new FlowRule("b")));
        // A data source on a file that does not exist, registered as a bean only for the second
        // run.
        FileRefreshableDataSource<String> missing = new FileRefreshableDataSource<>(new File("target/no"), t -> t);
        ApplicationContextRunner app = runner.withConfiguration(AutoConfigs.of(SentinelMonitorAutoConfiguration.class))
                .withPropertyValues("sentinel.enabled=true", "sentinel.port=0", "sentinel.dashboard=" + address,
                        "management.endpoints.web.exposure.include=*");
        app.run(context -> {
            assertThat(context.getBean(SentinelMonitorEndpoint.class).sentinel()).containsEntry("dashboard", address)
                    .hasEntrySatisfying("flowRules", rules -> assertThat(rules).asList().hasSize(2));
            // Polls for up to 10 s until the heartbeat to the dashboard makes the health UP.
            for (int i = 0; i < 100 && !health(context).getStatus().getCode().equals("UP"); i++) {
                Thread.sleep(100);
            }
            assertThat(health(context).getStatus().getCode()).isEqualTo("UP");
        });
        // With the dashboard stopped, the second run's heartbeat gets no answer, and the missing
        // file's data source is reported under its bean name.
        dashboard.stop();
        app.withBean("missing", FileRefreshableDataSource.class, () -> missing).run(context -> {
            assertThat(health(context).getStatus().getCode()).isEqualTo("DOWN");
            assertThat(health(context).getDetails()).containsEntry("heartbeat", "no answer")
                    .containsKey("dataSource.missing");
        });
    }

    private static Health health(ApplicationContext context) {
        return context.getBean("sentinel-monitorHealthIndicator", HealthIndicator.class).health();
    }

    @Test
    void sentrySetUpAndExceptions() {
        sentry.teams.put("o/core", "{}");
        sentryRunner.run(context -> {
            // A null request, response and handler are enough, as resolveException reads only the
            // exception.
            context.getBean(SentryExceptionHandler.class).resolveException(null, null, null, new Exception("boom"));
            for (int i = 0; i < 100 && sentry.events.get("1").isEmpty(); i++) {
                Thread.sleep(100);
            }
            // The test expects the release to join the application name and version with @, and
            // the environment to be the active profile in upper case.
            assertThat(sentry.events.get("1").toString()).contains("\"release\":\"api@1.2\"", "\"environment\":\"QA\"");
        });
    }

    @Test
    void sentryProjectCreateErrorStops() {
        // Project creation under team o/core answers 500.
        sentry.server.createContext("/api/0/teams/o/core/projects/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        // The context still starts and the team is created, but no project follows and Sentry is
        // never initialized.
        sentryRunner.run(context -> assertThat(sentry.teams).containsKey("o/core"));
        assertThat(sentry.projects).isEmpty();
        assertThat(Sentry.isInitialized()).isFalse();
    }
}
