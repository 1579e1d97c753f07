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

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(BootMetrics.class)
            .withConfiguration(AutoConfigs.of(ApplicationAutoConfiguration.class, MetricsAutoConfiguration.class,
                    CounterAdviceAutoConfiguration.class, TimerAdviceAutoConfiguration.class,
                    AppLoadBalancerStatsMetricsAutoConfiguration.class, TimingCollectorAutoConfiguration.class,
                    TimerHealthAutoConfiguration.class, HystrixEnhanceMetricsAutoConfiguration.class))
            .withPropertyValues("spring.application.name=demo", "server.address=127.0.0.1", "server.port=18100");

    // Imported, so that Spring Boot's MetricsAutoConfiguration keeps a bean name of its own.
    @Import({AopAutoConfiguration.class, org.springframework.boot.actuate.autoconfigure.metrics.MetricsAutoConfiguration.class,
            SimpleMetricsExportAutoConfiguration.class, CompositeMeterRegistryAutoConfiguration.class})
    static class BootMetrics {
    }

    public static class Greeter {
        public String greet(String name) {
            return "hello " + name.trim();
        }
    }

    @Test
    void everyMeterCarriesApplicationAndInstance() {
        runner.run(context -> assertThat(context.getBean(MeterRegistry.class).counter("c").getId().getTags().toString())
                .contains("application", "demo", "instance", "127.0.0.1:18100"));
    }

    @Test
    void noCustomizerGivesNoCommonTags() {
        MeterRegistry registry = new SimpleMeterRegistry();
        new MetricsAutoConfiguration(null).meterRegistryCustomizer(new DefaultListableBeanFactory().getBeanProvider(
                ResolvableType.forClassWithGenerics(List.class, MetricsLabelCustomizer.class))).customize(registry);
        assertThat(registry.counter("c").getId().getTags()).isEmpty();
    }

    @Test
    void matchedMethodsAreCountedAndTimedAndShownInHealth() {
        runner.withBean(Greeter.class).withPropertyValues("management.health.timer.enabled=true",
                "management.metrics.micrometer.counter.enabled=true", "management.metrics.micrometer.timer.enabled=true",
                "management.metrics.micrometer.counter.expression=execution(* *..MetricsJobsTest.Greeter.*(..))",
                "management.metrics.micrometer.timer.expression=execution(* *..MetricsJobsTest.Greeter.*(..))")
            .run(context -> {
                Greeter greeter = context.getBean(Greeter.class);
                greeter.greet("a");
                greeter.greet("b");
                try {
                    greeter.greet(null);
                } catch (NullPointerException expected) {
                }
                MeterRegistry registry = context.getBean(MeterRegistry.class);
                assertThat(registry.get("method.counted").tags("exception", "none", "application", "demo").counter().count()).isEqualTo(2);
                assertThat(registry.get("method.timed").tag("exception", "NullPointerException").timer().count()).isEqualTo(1);
                assertThat(context.getBean(TimerHealthIndicator.class).health().getDetails())
                        .containsKey(Greeter.class.getName() + ".greet/none");
            });
    }

    @Test
    void blankExpressionStopsStartUpNamingTheProperty() {
        for (String advice : new String[] {"counter", "timer"}) {
            String prefix = "management.metrics.micrometer." + advice;
            runner.withPropertyValues(prefix + ".enabled=true", prefix + ".expression= ").run(context ->
                    assertThat(context.getStartupFailure()).hasMessageContaining(
                            "The " + advice + " advice pointcut expression '" + prefix + ".expression' is required."));
        }
    }

    @Test
    void timingCollectorsRecordAtThePeriod() {
        runner.withPropertyValues("management.metrics.micrometer.collector.timing.enabled=true",
                "management.metrics.micrometer.collector.timing.period=50ms")
            .withBean(TimingCollector.class, () -> facade -> {
                facade.count("runs", 1);
                return null;
            })
            .run(context -> {
                Thread.sleep(400);
                assertThat(context.getBean(MeterRegistry.class).get("runs").counter().count()).isBetween(4.0, 10.0);
            });
    }

    @Test
    void loadBalancerCallbacksRecordPerServiceMeters() {
        runner.withPropertyValues("spring.bootstrap.loadbalancer.stats.micrometer.enabled=true").run(context -> {
            StatsAppLoadBalancerLifecycle lifecycle = context.getBean(StatsAppLoadBalancerLifecycle.class);
            lifecycle.onComplete("a", "h:1", lifecycle.onStart("a"), null);
            lifecycle.onComplete("a", "h:2", lifecycle.onStart("a"), new IllegalStateException());
            lifecycle.onComplete("b", null, lifecycle.onStart("b"), null);
            MeterRegistry registry = context.getBean(MeterRegistry.class);
            assertThat(registry.get("loadbalancer.requests").tags("serviceId", "a", "outcome", "FAILED").timer().count()).isEqualTo(1);
            assertThat(registry.get("loadbalancer.requests.discard").tag("serviceId", "b").counter().count()).isEqualTo(1);
            assertThat(registry.get("loadbalancer.requests.active").tag("serviceId", "a").gauge().value()).isZero();
        });
    }

    @Test
    void hystrixCommandRunShowsUpInTheRegistry() {
        HystrixPlugins.reset();
        try {
            runner.run(context -> {
                new HystrixCommand<String>(HystrixCommandGroupKey.Factory.asKey("demo")) {
                    @Override
                    protected String run() {
                        return "ok";
                    }
                }.execute();
                assertThat(context.getBean(MeterRegistry.class).get("hystrix.execution").tag("group", "demo")
                        .tag("event", "success").counter().count()).isEqualTo(1);
            });
        } finally {
            HystrixPlugins.reset();
        }
    }
}
