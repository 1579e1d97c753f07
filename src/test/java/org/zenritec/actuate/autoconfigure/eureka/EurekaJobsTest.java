/*
 * Checks how the health-checker processors, the Eureka client health handling, the app registry
 * endpoint and the reload health-check filter work together, with registration and registry
 * fetching switched off. A readiness checker that fails makes the readiness processor DOWN. The
 * instance stays UP in ApplicationInfoManager until the client's health check handler is asked for
 * a status and that status is written back, after which the Eureka health indicator reports DOWN.
 * Setting OUT_OF_SERVICE through the registry endpoint changes both the health indicator and the
 * /healthcheck filter's answer. Separate tests cover Prometheus scrape metadata and a registry
 * that has no registration.
 */
package org.zenritec.actuate.autoconfigure.eureka;

import static org.assertj.core.api.Assertions.assertThat;

import com.netflix.appinfo.ApplicationInfoManager;
import com.netflix.appinfo.InstanceInfo.InstanceStatus;
import com.netflix.discovery.EurekaClient;

import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Status;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.zenritec.actuate.autoconfigure.bootstrap.registry.AppServiceRegistryAutoConfiguration;
import org.zenritec.actuate.autoconfigure.health.HealthCheckerAutoConfiguration;
import org.zenritec.actuate.autoconfigure.metrics.MetricsAutoConfiguration;
import org.zenritec.actuate.autoconfigure.reload.ServletHealthCheckAutoConfiguration;
import org.zenritec.actuate.bootstrap.registry.AppRegistryEndpoint;
import org.zenritec.actuate.eureka.EurekaClientHealthIndicator;
import org.zenritec.actuate.health.checker.LivenessHealthCheckerProcessor;
import org.zenritec.actuate.health.checker.ReadinessHealthChecker;
import org.zenritec.actuate.health.checker.ReadinessHealthCheckerProcessor;
import org.zenritec.autoconfigure.application.ApplicationAutoConfiguration;
import org.zenritec.autoconfigure.eureka.EurekaClientAutoConfiguration;
import org.zenritec.core.bootstrap.registry.AppRegistration;
import org.zenritec.core.bootstrap.registry.AppRegistry;
import org.zenritec.monitor.reload.filter.ReloadHealthCheckerServletFilter;
import org.zenritec.test.AutoConfigs;

class EurekaJobsTest {

    /**
     * This checker always reports DOWN with a "reason" detail. Once it is registered as a bean,
     * the readiness processor lists it under its simple class name.
     */
    static class FailingChecker implements ReadinessHealthChecker {
        @Override
        public Health check() {
            return Health.down().withDetail("reason", "not ready").build();
        }
    }

    /**
     * Registration and registry fetching are off, so the tests need no Eureka server. The
     * appregistry endpoint is enabled for the registry tests.
     */
    private final WebApplicationContextRunner runner = new WebApplicationContextRunner().withConfiguration(AutoConfigs.of(
            EurekaClientAutoConfiguration.class, EurekaClientHealthAutoConfiguration.class, HealthCheckerAutoConfiguration.class,
            EurekaClientReloadAutoConfiguration.class, ServletHealthCheckAutoConfiguration.class,
            AppServiceRegistryAutoConfiguration.class))
        .withPropertyValues("eureka.enabled=true", "eureka.name=jobs", "eureka.registration.enabled=false",
            "eureka.shouldFetchRegistry=false", "management.endpoint.appregistry.enabled=true");

    @Test
    void checkersCombineAndAFailingReadinessCheckerMakesEurekaShowDown() {
        runner.withBean(FailingChecker.class).run(context -> {
            // Liveness stays UP because the failing checker is a readiness checker only.
            assertThat(context.getBean(LivenessHealthCheckerProcessor.class).health().getStatus()).isEqualTo(Status.UP);
            Health readiness = context.getBean(ReadinessHealthCheckerProcessor.class).health();
            assertThat(readiness.getStatus()).isEqualTo(Status.DOWN);
            assertThat(readiness.getDetails()).containsKey("FailingChecker");
            ApplicationInfoManager manager = context.getBean(ApplicationInfoManager.class);
            // Before the handler is consulted, the instance status is still the UP it started
            // with.
            assertThat(manager.getInfo().getStatus()).isEqualTo(InstanceStatus.UP);
            // what the client does on each refresh of its instance info
            manager.setInstanceStatus(context.getBean(EurekaClient.class).getHealthCheckHandler().getStatus(InstanceStatus.UP));
            // The handler returned DOWN from the failing readiness check, and once that status is
            // written to the manager the indicator follows it.
            assertThat(context.getBean(EurekaClientHealthIndicator.class).health().getStatus()).isEqualTo(Status.DOWN);
        });
    }

    @Test
    void readinessOffStartsWithoutTheReadinessHandler() {
        // With readiness disabled, the context still starts with exactly one Eureka health
        // indicator but without the readiness check handler bean.
        runner.withPropertyValues("management.health.readiness.enabled=false").run(context -> assertThat(context)
            .hasSingleBean(EurekaClientHealthIndicator.class).doesNotHaveBean("eurekaReadinessHealthCheckHandler"));
    }

    @Test
    void registryEndpointSetsStatusAndReloadCheckFailsWhileNotUp() {
        runner.run(context -> {
            AppRegistryEndpoint endpoint = context.getBean(AppRegistryEndpoint.class);
            // An unknown status name answers 400, while "out_of_service" is accepted and echoed
            // upper-case with the remote status still UNKNOWN.
            assertThat(endpoint.setStatus("bogus").getStatus()).isEqualTo(400);
            assertThat(endpoint.setStatus("out_of_service").getBody()).hasToString("{status=OUT_OF_SERVICE, remoteStatus=UNKNOWN}");
            assertThat(context.getBean(EurekaClientHealthIndicator.class).health().getStatus()).isEqualTo(Status.OUT_OF_SERVICE);
            MockHttpServletResponse response = new MockHttpServletResponse();
            // The filter is called directly with an empty chain. While the instance is not UP, it
            // writes 503 and a body naming the failing check.
            context.getBean(ReloadHealthCheckerServletFilter.class).doFilter(new MockHttpServletRequest("GET", "/healthcheck"),
                response, new MockFilterChain());
            assertThat(response.getStatus()).isEqualTo(503);
            assertThat(response.getContentAsString()).isEqualTo("FAIL eureka");
        });
    }

    @Test
    void prometheusScrapeMetadataIsReportedToEureka() {
        // The Prometheus report takes its port from server.port and its path from
        // management.metrics.prometheus.path, and it marks the instance for scraping in the
        // metadata.
        runner.withConfiguration(AutoConfigs.of(ConfigurationPropertiesAutoConfiguration.class, ApplicationAutoConfiguration.class, MetricsAutoConfiguration.class,
                EurekaClientPrometheusReportAutoConfiguration.class))
            .withPropertyValues("server.port=18299", "management.metrics.prometheus.path=/metrics")
            .run(context -> assertThat(context.getBean(ApplicationInfoManager.class).getInfo().getMetadata())
                .containsEntry("prometheus.scrape", "true").containsEntry("prometheus.path", "/metrics")
                .containsEntry("prometheus.port", "18299"));
    }

    @Test
    void registryEndpointAnswers404WithoutRegistration() {
        // Only the registry auto-configuration is loaded, with an AppRegistry whose getStatus
        // returns null, and the endpoint answers that with 404.
        new WebApplicationContextRunner().withConfiguration(AutoConfigs.of(AppServiceRegistryAutoConfiguration.class))
            .withPropertyValues("management.endpoint.appregistry.enabled=true")
            .withBean(AppRegistry.class, () -> new AppRegistry<AppRegistration>() {
                public void setStatus(AppRegistration registration, String status) {
                }

                public <T> T getStatus(AppRegistration registration) {
                    return null;
                }
            })
            .run(context -> assertThat(context.getBean(AppRegistryEndpoint.class).getStatus().getStatus()).isEqualTo(404));
    }
}
