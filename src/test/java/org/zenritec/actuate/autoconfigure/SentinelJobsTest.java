package org.zenritec.actuate.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.csp.sentinel.datasource.FileRefreshableDataSource;
import com.alibaba.csp.sentinel.datasource.ReadableDataSource;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.actuate.health.Status;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.zenritec.actuate.autoconfigure.sentinel.SentinelMonitorAutoConfiguration;
import org.zenritec.actuate.sentinel.SentinelMonitorEndpoint;
import org.zenritec.sentinel.base.model.SentinelRule;
import org.zenritec.test.AutoConfigs;

import sentinel.SentinelDashboardStandIn;

class SentinelJobsTest {

    // Sentinel starts its transport once a JVM, with the dashboard address it is given first.
    private static final SentinelDashboardStandIn dashboard = start();

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class))
            .withConfiguration(AutoConfigs.of(SentinelMonitorAutoConfiguration.class))
            .withPropertyValues("sentinel.enabled=true", "sentinel.dashboard=127.0.0.1:" + dashboard.port(),
                    "sentinel.port=" + freePort(), "management.endpoints.web.exposure.include=sentinel");

    @AfterAll
    static void stop() {
        dashboard.stop();
    }

    @Test
    void endpointShowsDashboardAndRulesHeldNow() {
        FlowRule rule = new FlowRule("orders");
        rule.setCount(5);
        FlowRuleManager.loadRules(Collections.singletonList(rule));
        runner.run(context -> {
            java.util.Map<String, Object> shown = context.getBean(SentinelMonitorEndpoint.class).sentinel();
            assertThat(shown).containsEntry("dashboard", "127.0.0.1:" + dashboard.port());
            assertThat(((SentinelRule) shown.get("rules")).getFlowRules()).containsExactly(rule);
        });
    }

    @Test
    void healthFollowsDashboardAndDataSources() throws Exception {
        ReadableDataSource<String, String> missing = new FileRefreshableDataSource<>(new File("target/none.json"), t -> t);
        runner.run(context -> {
            HealthIndicator health = context.getBean("sentinel-monitorHealthIndicator", HealthIndicator.class);
            for (int i = 0; i < 100 && health.health().getStatus() != Status.UP; i++) {
                Thread.sleep(100);
            }
            assertThat(health.health().getStatus()).isEqualTo(Status.UP);
            assertThat(dashboard.machines).isNotEmpty();
        });
        runner.withBean("missingRules", ReadableDataSource.class, () -> missing).run(context -> assertThat(context.getBean("sentinel-monitorHealthIndicator", HealthIndicator.class)
                        .health().getDetails()).containsKey("dataSource.missingRules"));
        dashboard.stop();
        runner.run(context -> assertThat(context.getBean("sentinel-monitorHealthIndicator", HealthIndicator.class)
                .health().getStatus()).isEqualTo(Status.DOWN));
    }

    private static SentinelDashboardStandIn start() {
        try {
            return new SentinelDashboardStandIn(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
