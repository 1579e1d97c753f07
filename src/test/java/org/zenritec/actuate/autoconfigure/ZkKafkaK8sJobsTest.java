/*
 * Tests ZooKeeper health, the Kafka listener endpoint and Kubernetes health and info, each against
 * a server run inside the test: Curator's TestingServer, an embedded Kafka broker and the fabric8
 * mock Kubernetes server. Every test starts its server, runs a context from the shared runner plus
 * its own auto-configurations, and stops the server in finally or try-with-resources. Checks that
 * wait on background connections go through await.
 */
package org.zenritec.actuate.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import io.fabric8.kubernetes.api.model.PodBuilder;
import io.fabric8.kubernetes.client.server.mock.KubernetesServer;
import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.health.Status;
import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.zenritec.actuate.autoconfigure.kafka.KafkaEndpointAutoConfiguration;
import org.zenritec.actuate.autoconfigure.kubernetes.KubernetesAutoConfiguration;
import org.zenritec.actuate.autoconfigure.zookeeper.ZookeeperHealthAutoConfiguration;
import org.zenritec.actuate.kafka.KafkaEndpoint;
import org.zenritec.actuate.kubernetes.KubernetesHealthIndicator;
import org.zenritec.actuate.kubernetes.KubernetesInfoContributor;
import org.zenritec.actuate.zookeeper.ZookeeperHealthIndicator;
import org.zenritec.autoconfigure.kafka.KafkaConfigAutoConfiguration;
import org.zenritec.autoconfigure.kubernetes.KubernetesClientAutoConfiguration;
import org.zenritec.autoconfigure.zookeeper.ZookeeperAutoConfiguration;
import org.zenritec.test.AutoConfigs;

class ZkKafkaK8sJobsTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class, KafkaAutoConfiguration.class));

    @Test
    void zookeeperHealthUpThenDown() throws Exception {
        try (TestingServer server = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
                Collections.singletonMap("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true)) {
            runner.withConfiguration(AutoConfigs.of(ZookeeperAutoConfiguration.class, ZookeeperHealthAutoConfiguration.class))
                    .withPropertyValues("zookeeper.enabled=true", "zookeeper.connect-string=" + server.getConnectString()).run(context -> {
                ZookeeperHealthIndicator health = context.getBean(ZookeeperHealthIndicator.class);
                await(() -> health.health().getStatus() == Status.UP);
                // The health details include the connect string in use.
                assertThat(health.health().getDetails()).containsValue(server.getConnectString());
                // Stopped inside the run, so the same indicator must turn DOWN once the connection
                // is lost.
                server.stop();
                await(() -> health.health().getStatus() == Status.DOWN);
            });
        }
    }

    @Test
    void kafkaEndpointListsListener() {
        // One broker, no controlled shutdown and one partition for topic orders, so orders-0 is
        // its only partition.
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, false, 1, "orders");
        // The broker is not a Spring bean here, so afterPropertiesSet is called by hand to start
        // it.
        broker.afterPropertiesSet();
        try {
            runner.withConfiguration(AutoConfigs.of(KafkaConfigAutoConfiguration.class, KafkaEndpointAutoConfiguration.class))
                    .withUserConfiguration(Listener.class).withPropertyValues("management.endpoint.kafka.enabled=true",
                            "management.endpoints.web.exposure.include=*",
                            "spring.kafka.bootstrap-servers=" + broker.getBrokersAsString()).run(context -> {
                KafkaEndpoint kafka = context.getBean(KafkaEndpoint.class);
                // Waits until the listener's consumer has been assigned orders-0, i.e. until it
                // has joined its group.
                await(() -> kafka.listeners().toString().contains("assignedPartitions=[orders-0]"));
                assertThat(kafka.listeners().get(0)).containsEntry("id", "l1").containsEntry("group", "g1").containsEntry("running", true);
                // topics holds a String array, hence the cast.
                assertThat((String[]) kafka.listeners().get(0).get("topics")).containsExactly("orders");
            });
        } finally {
            broker.destroy();
        }
    }

    @Test
    void kubernetesHealthAndInfo() {
        // Plain HTTP and CRUD mode, so the pod created below is stored and can be read back.
        KubernetesServer server = new KubernetesServer(false, true);
        // before and after are the JUnit 4 rule hooks, called by hand here.
        server.before();
        try {
            server.getClient().pods().create(new PodBuilder().withNewMetadata().withName("web-0").withNamespace("test").endMetadata()
                    .withNewSpec().withNodeName("node1").endSpec().withNewStatus().withPhase("Running")
                    .addNewCondition().withType("Ready").withStatus("True").endCondition().endStatus().build());
            ApplicationContextRunner k8s = runner.withConfiguration(AutoConfigs.of(KubernetesClientAutoConfiguration.class,
                    KubernetesAutoConfiguration.class)).withPropertyValues("kubernetes.enabled=true",
                    "kubernetes.client.master-url=" + server.getClient().getMasterUrl(), "kubernetes.client.namespace=test");
            // HOSTNAME names the current pod, here the one created above.
            k8s.withPropertyValues("HOSTNAME=web-0").run(context -> {
                // ready comes from the pod's Ready condition being True.
                assertThat(info(context)).hasToString("{inside=true, podName=web-0, namespace=test, nodeName=node1, phase=Running, ready=true}");
                // The health details are the same map as the info.
                assertThat(context.getBean(KubernetesHealthIndicator.class).health().getDetails()).isEqualTo(info(context));
            });
            // No pod is named pc, so only inside=false is reported.
            k8s.withPropertyValues("HOSTNAME=pc").run(context -> assertThat(info(context)).hasToString("{inside=false}"));
        } finally {
            server.after();
        }
    }

    /**
     * Runs the contributor on a fresh builder and returns only its kubernetes entry.
     */
    private static Object info(ApplicationContext context) {
        Info.Builder builder = new Info.Builder();
        context.getBean(KubernetesInfoContributor.class).contribute(builder);
        return builder.build().get("kubernetes");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 300 tries of 100 ms give up to 30 s; the last assert fails the test if the condition
        // never holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    /**
     * Registered as user configuration. The id l1, group g1 and topic orders are what the endpoint
     * must report, so the body can stay empty.
     */
    static class Listener {
        @KafkaListener(id = "l1", groupId = "g1", topics = "orders")
        void listen(String order) {
        }
    }
}
