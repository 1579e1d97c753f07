package stubs;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.fabric8.kubernetes.api.model.PodBuilder;
import io.fabric8.kubernetes.client.server.mock.KubernetesServer;
import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

/**
 * Stand-in servers for the example's zk-kafka-k8s profile, each bound to 127.0.0.1 and running
 * until the process is stopped: ZooKeeper (curator-test's TestingServer) on 2181, a Kafka broker
 * (spring-kafka-test's EmbeddedKafkaBroker, with its own ZooKeeper) on 9092 with the topics
 * demo-orders and demo-payments, and fabric8's Kubernetes mock API server in CRUD mode on 18880
 * holding one running, ready pod in namespace demo, named as the HOSTNAME environment
 * (example-0 when unset). Arguments pick the servers: zookeeper, kafka, kubernetes (none: all).
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        List<String> servers = Arrays.asList(args.length == 0 ? new String[] {"zookeeper", "kafka", "kubernetes"} : args);
        if (servers.contains("zookeeper")) {
            TestingServer zookeeper = new TestingServer(new InstanceSpec(null, 2181, -1, -1, true, -1, -1, -1,
                    Collections.singletonMap("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> close(zookeeper)));
            System.out.println("ZooKeeper: zookeeper.connect-string=" + zookeeper.getConnectString());
        }
        if (servers.contains("kafka")) {
            EmbeddedKafkaBroker kafka = new EmbeddedKafkaBroker(1, false, 1, "demo-orders", "demo-payments").kafkaPorts(9092);
            kafka.afterPropertiesSet();
            Runtime.getRuntime().addShutdownHook(new Thread(kafka::destroy));
            System.out.println("Kafka: spring.kafka.bootstrap-servers=" + kafka.getBrokersAsString() + ", topics " + kafka.getTopics());
        }
        if (servers.contains("kubernetes")) {
            String pod = System.getenv().getOrDefault("HOSTNAME", "example-0");
            KubernetesServer kubernetes = new KubernetesServer(false, true, InetAddress.getByName("127.0.0.1"), 18880, Collections.emptyList());
            kubernetes.before();
            kubernetes.getClient().pods().inNamespace("demo").create(new PodBuilder()
                    .withNewMetadata().withName(pod).withNamespace("demo").endMetadata()
                    .withNewSpec().withNodeName("node-1").endSpec()
                    .withNewStatus().withPhase("Running").addNewCondition().withType("Ready").withStatus("True").endCondition().endStatus()
                    .build());
            Runtime.getRuntime().addShutdownHook(new Thread(kubernetes::after));
            System.out.println("Kubernetes: kubernetes.client.master-url=" + kubernetes.getClient().getMasterUrl()
                    + " kubernetes.client.namespace=demo, pod " + pod + " (run the example with HOSTNAME=" + pod + ")");
        }
        Thread.currentThread().join();
    }

    private static void close(AutoCloseable server) {
        try {
            server.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
