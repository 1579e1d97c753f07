/*
 * Tests the metrics auto-configurations against Spring Boot's own metrics setup with a simple
 * registry. Meters are read back through count() by name and tags. Hystrix meters gain application
 * and instance tags from spring.application.name and server address and port. The counter and
 * timer advices, the timing collector, the timer health indicator and the load-balancer stats all
 * record through one advised StatsAppLoadBalancerLifecycle. Startup fails when a counter or timer
 * expression is blank.
 */
package org.zenritec.actuate.autoconfigure.metrics;

import static org.assertj.core.api.Assertions.assertThat;

import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.strategy.HystrixPlugins;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.actuate.autoconfigure.metrics.CompositeMeterRegistryAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.metrics.export.simple.SimpleMetricsExportAutoConfiguration;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.test.context.assertj.AssertableApplicationContext;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Import;
import org.springframework.core.ResolvableType;
import org.zenritec.actuate.autoconfigure.health.TimerHealthAutoConfiguration;
import org.zenritec.actuate.autoconfigure.hystrix.HystrixEnhanceMetricsAutoConfiguration;
import org.zenritec.actuate.autoconfigure.metrics.collector.TimingCollectorAutoConfiguration;
import org.zenritec.actuate.health.checker.TimerHealthIndicator;
import org.zenritec.actuate.loadbalancer.stats.StatsAppLoadBalancerLifecycle;
import org.zenritec.autoconfigure.application.ApplicationAutoConfiguration;
import org.zenritec.monitor.metrics.MetricsLabelCustomizer;
import org.zenritec.monitor.metrics.collector.timing.TimingCollector;
import org.zenritec.test.AutoConfigs;

class MetricsJobsTest {

    /**
     * This is the common prefix of the micrometer properties used below.
     */
    private static final String P = "management.metrics.micrometer.";

    private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(BootMetrics.class)
            .withConfiguration(AutoConfigs.of(ApplicationAutoConfiguration.class, MetricsAutoConfiguration.class,
                    CounterAdviceAutoConfiguration.class, TimerAdviceAutoConfiguration.class,
                    AppLoadBalancerStatsMetricsAutoConfiguration.class, TimingCollectorAutoConfiguration.class,
                    TimerHealthAutoConfiguration.class, HystrixEnhanceMetricsAutoConfiguration.class))
            .withPropertyValues("spring.application.name=demo", "server.address=127.0.0.1", "server.port=18100");

    // Imported: its simple name clashes with ours.
    @Import({AopAutoConfiguration.class, org.springframework.boot.actuate.autoconfigure.metrics.MetricsAutoConfiguration.class,
            SimpleMetricsExportAutoConfiguration.class, CompositeMeterRegistryAutoConfiguration.class})
    static class BootMetrics {
    }

    private static double count(AssertableApplicationContext context, String name, String... tags) {
        // This finds the one meter matching the name and tag pairs and returns its first
        // measurement's value. For a counter that is its count, and for a Micrometer timer it is
        // the COUNT statistic. If no meter matches, the search throws and the test fails.
        return context.getBean(MeterRegistry.class).get(name).tags(tags).meter().measure().iterator().next().getValue();
    }

    @Test
    void hystrixMetersCarryApplicationAndInstance() {
        // Hystrix plugins are held in static state, so they are reset before and after this test
        // to keep other tests from sharing the registered plugins.
        HystrixPlugins.reset();
        runner.run(context -> {
            new HystrixCommand<String>(HystrixCommandGroupKey.Factory.asKey("demo")) {
                @Override
                protected String run() {
                    return "ok";
                }
            }.execute();
            // One successful execution in group "demo" must give a success count of exactly one,
            // tagged with the application and instance.
            assertThat(count(context, "hystrix.execution", "group", "demo", "event", "success", "application", "demo",
                    "instance", "127.0.0.1:18100")).isOne();
        });
        HystrixPlugins.reset();
    }

    @Test
    void noCustomizerGivesNoCommonTags() {
        MeterRegistry registry = new SimpleMeterRegistry();
        // An empty bean factory gives no MetricsLabelCustomizer list, and the resulting customizer
        // adds no common tags to the registry.
        new MetricsAutoConfiguration(null).meterRegistryCustomizer(new DefaultListableBeanFactory().getBeanProvider(
                ResolvableType.forClassWithGenerics(List.class, MetricsLabelCustomizer.class))).customize(registry);
        assertThat(registry.counter("c").getId().getTags()).isEmpty();
    }

    @Test
    void advicesCollectorsAndLoadBalancerRecordMeters() {
        // The same pointcut matches every StatsAppLoadBalancerLifecycle method whose name starts
        // with "on", for both the counter and the timer advice.
        String expression = "expression=execution(* *..StatsAppLoadBalancerLifecycle.on*(..))";
        // The collector bean counts "runs" on each tick. With a 50ms period, the 400ms sleep below
        // should allow more than four ticks.
        runner.withBean(TimingCollector.class, () -> facade -> {
            facade.count("runs", 1);
            return null;
        }).withPropertyValues(P + "counter.enabled=true", P + "timer.enabled=true", P + "counter." + expression,
                P + "timer." + expression, "management.health.timer.enabled=true", P + "collector.timing.enabled=true",
                P + "collector.timing.period=50ms", "spring.bootstrap.loadbalancer.stats.micrometer.enabled=true").run(context -> {
            StatsAppLoadBalancerLifecycle lb = context.getBean(StatsAppLoadBalancerLifecycle.class);
            // Service "a" completes with an exception, which gives outcome FAILED. Service "b"
            // completes with a null host, which counts as a discard. Each service calls onStart
            // and onComplete once, which gives the totals of 2 asserted below.
            lb.onComplete("a", "h:1", lb.onStart("a"), new IllegalStateException());
            lb.onComplete("b", null, lb.onStart("b"), null);
            Thread.sleep(400);
            assertThat(count(context, "loadbalancer.requests", "serviceId", "a", "outcome", "FAILED")).isOne();
            assertThat(count(context, "loadbalancer.requests.discard", "serviceId", "b")).isOne();
            assertThat(count(context, "method.counted", "method", "onComplete")).isEqualTo(2);
            assertThat(count(context, "method.timed", "method", "onStart")).isEqualTo(2);
            // The timer health indicator keys its details by class name, then ".onStart", then
            // "/none".
            assertThat(context.getBean(TimerHealthIndicator.class).health().getDetails())
                    .containsKey(StatsAppLoadBalancerLifecycle.class.getName() + ".onStart/none");
            assertThat(count(context, "runs")).isGreaterThan(4);
        });
    }

    @Test
    void blankExpressionStopsStartUpNamingTheProperty() {
        // The check runs once for the counter prefix and once for the timer prefix. A blank
        // expression must fail startup with a message naming that prefix's expression property.
        for (String key : new String[] {P + "counter", P + "timer"}) {
            runner.withPropertyValues(key + ".enabled=true", key + ".expression= ")
                    .run(context -> assertThat(context.getStartupFailure()).hasMessageContaining(key + ".expression"));
        }
    }
}
