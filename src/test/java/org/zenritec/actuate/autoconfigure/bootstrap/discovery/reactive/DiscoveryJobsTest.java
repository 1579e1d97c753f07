/*
 * Tests the composite reactive discovery health contributor, fed by ReactiveAppDiscoveryClient
 * beans that return fixed Flux values. It must be UP with the merged services, DOWN when a
 * client's call fails, and absent when switched off.
 */
package org.zenritec.actuate.autoconfigure.bootstrap.discovery.reactive;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.ReactiveHealthIndicator;
import org.springframework.boot.actuate.health.Status;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.zenritec.actuate.bootstrap.discovery.health.reactive.ReactiveAppDiscoveryCompositeHealthContributor;
import org.zenritec.autoconfigure.bootstrap.discovery.composite.reactive.ReactiveCompositeAppDiscoveryClientAutoConfiguration;
import org.zenritec.core.bootstrap.discovery.ReactiveAppDiscoveryClient;
import org.zenritec.test.AutoConfigs;

import reactor.core.publisher.Flux;

class DiscoveryJobsTest {

    /**
     * ReactiveHealthAutoConfiguration and ReactiveAppDiscoveryCommonsAutoConfiguration have no
     * import, so they are in this test's package.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner().withConfiguration(AutoConfigs.of(
            ReactiveCompositeAppDiscoveryClientAutoConfiguration.class, ReactiveHealthAutoConfiguration.class,
            ReactiveAppDiscoveryCommonsAutoConfiguration.class));

    /**
     * A client with no network: getServices returns the given Flux as it is, so each test decides
     * what the call emits.
     */
    static ReactiveAppDiscoveryClient client(Flux<String> services) {
        return new ReactiveAppDiscoveryClient() {
            public String description() {
                return "test";
            }

            public Flux<String> getServices() {
                return services;
            }
        };
    }

    private static Health compositeHealth(org.springframework.context.ApplicationContext context) {
        // The composite's entry is looked up by its name and blocked on, because its health is a
        // Mono.
        return ((ReactiveHealthIndicator) context.getBean(ReactiveAppDiscoveryCompositeHealthContributor.class)
            .getContributor("Composite Reactive Discovery Client")).health().block();
    }

    @Test
    void compositeShowsTheServicesOfTheClientsPresent() {
        runner.withBean("one", ReactiveAppDiscoveryClient.class, () -> client(Flux.just("a", "b")))
            .withBean("two", ReactiveAppDiscoveryClient.class, () -> client(Flux.just("b", "c")))
            .run(context -> {
                Health health = compositeHealth(context);
                assertThat(health.getStatus()).isEqualTo(Status.UP);
                // a, b and b, c merge into a, b, c, so the shared b appears once.
                assertThat(health.getDetails()).containsEntry("services", java.util.Arrays.asList("a", "b", "c"));
            });
    }

    @Test
    void aClientWhoseCallFailsGivesDown() {
        // Flux.error makes getServices fail, which must give DOWN.
        runner.withBean(ReactiveAppDiscoveryClient.class, () -> client(Flux.error(new IllegalStateException("unreachable"))))
            .run(context -> assertThat(compositeHealth(context).getStatus()).isEqualTo(Status.DOWN));
    }

    @Test
    void compositeSwitchedOff() {
        // Switched off, the context still starts but has no composite contributor.
        runner.withPropertyValues("spring.bootstrap.discovery.composite.enabled=false")
            .run(context -> assertThat(context).hasNotFailed()
                .doesNotHaveBean(ReactiveAppDiscoveryCompositeHealthContributor.class));
    }
}
