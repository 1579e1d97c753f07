package org.zenritec.actuate.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;
import java.util.List;
import java.util.Map;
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
    void zookeeperHealthIsUpWhileConnectedAndDownAfterTheServerStops() throws Exception {
        try (TestingServer server = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
                Collections.singletonMap("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true)) {
            runner.withConfiguration(AutoConfigs.of(ZookeeperAutoConfiguration.class, ZookeeperHealthAutoConfiguration.class))
                    .withPropertyValues("zookeeper.enabled=true", "zookeeper.connect-string=" + server.getConnectString())
                    .run(context -> {
                        ZookeeperHealthIndicator health = context.getBean(ZookeeperHealthIndicator.class);
                        await(() -> health.health().getStatus() == Status.UP);
                        assertThat(health.health().getDetails()).containsEntry("connectString", server.getConnectString());
                        server.stop();
                        await(() -> health.health().getStatus() == Status.DOWN);
                    });
        }
    }

    @Test
    void kafkaEndpointListsTheListenerContainers() {
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, false, 1, "orders");
        broker.afterPropertiesSet();
        try {
            runner.withConfiguration(AutoConfigs.of(KafkaConfigAutoConfiguration.class, KafkaEndpointAutoConfiguration.class))
                    .withUserConfiguration(Listener.class)
                    .withPropertyValues("spring.kafka.bootstrap-servers=" + broker.getBrokersAsString(),
                            "management.endpoint.kafka.enabled=true", "management.endpoints.web.exposure.include=kafka")
                    .run(context -> {
                        KafkaEndpoint endpoint = context.getBean(KafkaEndpoint.class);
                        await(() -> !((List<?>) endpoint.listeners().get(0).get("assignedPartitions")).isEmpty());
                        Map<String, Object> listener = endpoint.listeners().get(0);
                        assertThat(endpoint.listeners()).hasSize(1);
                        assertThat(listener).containsEntry("id", "orders-listener").containsEntry("group", "orders-group")
                                .containsEntry("running", true).containsEntry("assignedPartitions", Collections.singletonList("orders-0"));
                        assertThat((String[]) listener.get("topics")).containsExactly("orders");
                    });
        } finally {
            broker.destroy();
        }
    }

    @Test
    void kubernetesHealthAndInfoShowTheCurrentPodOrThatThereIsNone() {
        KubernetesServer server = new KubernetesServer(false, true);
        server.before();
        try {
            server.getClient().pods().create(new PodBuilder().withNewMetadata().withName("orders-0").withNamespace("test").endMetadata()
                    .withNewSpec().withNodeName("node-1").endSpec().withNewStatus().withPhase("Running")
                    .addNewCondition().withType("Ready").withStatus("True").endCondition().endStatus().build());
            ApplicationContextRunner k8s = runner.withConfiguration(AutoConfigs.of(KubernetesClientAutoConfiguration.class,
                    KubernetesAutoConfiguration.class)).withPropertyValues("kubernetes.enabled=true",
                    "kubernetes.client.master-url=" + server.getClient().getMasterUrl(), "kubernetes.client.namespace=test");
            k8s.withPropertyValues("HOSTNAME=orders-0").run(context -> {
                assertThat(context.getBean(KubernetesHealthIndicator.class).health().getDetails()).containsEntry("inside", true)
                        .containsEntry("nodeName", "node-1").containsEntry("phase", "Running").containsEntry("ready", true);
                assertThat(info(context.getBean(KubernetesInfoContributor.class)))
                        .containsEntry("podName", "orders-0").containsEntry("namespace", "test");
            });
            k8s.withPropertyValues("HOSTNAME=laptop").run(context ->
                    assertThat(info(context.getBean(KubernetesInfoContributor.class))).isEqualTo(Collections.singletonMap("inside", false)));
        } finally {
            server.after();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> info(KubernetesInfoContributor contributor) {
        Info.Builder builder = new Info.Builder();
        contributor.contribute(builder);
        return (Map<String, Object>) builder.build().get("kubernetes");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    static class Listener {

        @KafkaListener(id = "orders-listener", groupId = "orders-group", topics = "orders")
        void listen(String message) {
        }
    }
}
