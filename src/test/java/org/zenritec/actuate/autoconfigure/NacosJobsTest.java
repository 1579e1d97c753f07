/*
 * Runs every Nacos auto-configuration against an in-process Nacos server stub and checks config
 * loading, live updates, service registration and the health of both clients. One stub is started
 * for the whole class on a free port and seeded with demo.properties, and each test builds a new
 * context pointed at it. The last test uses a stub of its own, so stopping that stub leaves the
 * shared one running.
 */
package org.zenritec.actuate.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.health.Status;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;
import org.springframework.core.io.support.SpringFactoriesLoader;
import org.springframework.util.ClassUtils;
import org.zenritec.actuate.nacos.confcenter.NacosConfCenterEndpoint;
import org.zenritec.actuate.nacos.confcenter.NacosConfCenterHealthIndicator;
import org.zenritec.actuate.nacos.naming.NacosNamingEndpoint;
import org.zenritec.actuate.nacos.naming.NacosNamingHealthIndicator;
import org.zenritec.stubs.nacos.NacosServerStub;
import org.zenritec.test.AutoConfigs;

import com.alibaba.nacos.api.NacosFactory;
import com.sun.net.httpserver.HttpServer;

class NacosJobsTest {

    private static HttpServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and address reads the bound port back.
        server = NacosServerStub.start(0);
        // Published before any context starts, so demo.properties has content at startup while
        // missing.yaml stays unpublished.
        NacosFactory.createConfigService(address(server)).publishConfig("demo.properties", "DEFAULT_GROUP",
                "demo.greeting=hello\ndemo.count=2");
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static String address(HttpServer server) {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The auto-configurations are every EnableAutoConfiguration entry in spring.factories whose
     * class name contains .nacos., so new Nacos ones join the test without edits; server.port is
     * the port that registration must report.
     */
    private static ApplicationContextRunner runner(HttpServer server) {
        // two share a simple name: named by class name, as in an application
        return new ApplicationContextRunner(() -> {
            AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
            context.setBeanNameGenerator(FullyQualifiedAnnotationBeanNameGenerator.INSTANCE);
            return context;
        }).withConfiguration(AutoConfigs.of(SpringFactoriesLoader.loadFactoryNames(EnableAutoConfiguration.class, null)
                .stream().filter(name -> name.contains(".nacos.")).map(name -> ClassUtils.resolveClassName(name, null))
                .toArray(Class[]::new)))
                .withPropertyValues("nacos.config.enabled=true", "nacos.config.server-addr=" + address(server),
                        "nacos.config.data-ids=demo.properties,missing.yaml", "nacos.discovery.enabled=true",
                        "nacos.discovery.server-addr=" + address(server), "nacos.discovery.ip=127.0.0.1",
                        "server.port=18601", "spring.application.name=demo");
    }

    /** Up to a minute: the config client gives the server up only when a long poll has failed for 45 s. */
    private static void await(Supplier<Object> actual, Object expected) throws InterruptedException {
        // Polls every 100 ms until the value equals expected or the tries run out, then asserts
        // once more, so a timeout fails showing the last value.
        for (int i = 0; i < 600 && !expected.equals(actual.get()); i++) {
            Thread.sleep(100);
        }
        assertThat(actual.get()).isEqualTo(expected);
    }

    @Test
    void configCenterLoadsDataIdsFollowsChangesAndIsUp() {
        runner(server).run(context -> {
            assertThat(context.getEnvironment().getProperty("demo.greeting")).isEqualTo("hello");
            // missing.yaml is listed with no keys because nothing is published under it yet, and
            // the load does not fail for it.
            assertThat(context.getBean(NacosConfCenterEndpoint.class).nacosConfig().get("configs"))
                    .hasToString("{demo.properties=[demo.greeting, demo.count], missing.yaml=[]}");
            // The config health stays UP although one data id is absent.
            assertThat(context.getBean(NacosConfCenterHealthIndicator.class).health().getStatus()).isEqualTo(Status.UP);
            // Publishing to missing.yaml while the context runs must reach its environment, and
            // the test expects hi from it to replace hello.
            NacosFactory.createConfigService(address(server)).publishConfig("missing.yaml", "DEFAULT_GROUP",
                    "demo:\n  greeting: hi");
            await(() -> context.getEnvironment().getProperty("demo.greeting"), "hi");
        });
    }

    @Test
    void namingRegistersThisInstanceAndIsUp() {
        runner(server).run(context -> {
            // The instance is registered under spring.application.name with the configured ip and
            // server.port.
            assertThat(context.getBean(NacosNamingEndpoint.class).nacosDiscovery().get("services").toString()).contains("demo=[")
                    .contains("ip='127.0.0.1', port=18601");
            assertThat(context.getBean(NacosNamingHealthIndicator.class).health().getStatus()).isEqualTo(Status.UP);
        });
    }

    @Test
    void bothDownWhenTheServerIsGone() throws Exception {
        // A second stub just for this test, stopped inside the run after the context has started
        // against it.
        HttpServer gone = NacosServerStub.start(0);
        runner(gone).run(context -> {
            gone.stop(0);
            // Naming health turns DOWN at once, while config health is awaited because its client
            // notices the loss only after a long poll has failed.
            assertThat(context.getBean(NacosNamingHealthIndicator.class).health().getStatus()).isEqualTo(Status.DOWN);
            await(() -> context.getBean(NacosConfCenterHealthIndicator.class).health().getStatus(), Status.DOWN);
        });
    }
}
