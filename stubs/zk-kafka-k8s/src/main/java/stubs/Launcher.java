/*
 * Runs test-library servers in place of real ZooKeeper, Kafka and Kubernetes: a single embedded
 * Kafka broker, and a Kubernetes mock whose CRUD mode keeps created objects in memory, starting
 * with only the one pod created here.
 */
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
 * Starts the servers of the example's zk-kafka-k8s profile on 127.0.0.1 until stopped: ZooKeeper
 * on 2181, Kafka on 9092 and the Kubernetes mock API server (CRUD mode) on 18880 with a running pod
 * named as HOSTNAME. Arguments pick servers: zookeeper, kafka, kubernetes (none: all).
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        List<String> servers = Arrays.asList(args.length == 0 ? new String[] {"zookeeper", "kafka", "kubernetes"} : args);
        if (servers.contains("zookeeper")) {
            TestingServer zookeeper = new TestingServer(new InstanceSpec(null, 2181, -1, -1, true, -1, -1, -1,
                    Collections.singletonMap("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true);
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
            kubernetes.getClient().pods().inNamespace("demo").create(new PodBuilder().withNewMetadata().withName(pod).withNamespace("demo").endMetadata()
                    .withNewSpec().withNodeName("node-1").endSpec().withNewStatus().withPhase("Running")
                    .addNewCondition().withType("Ready").withStatus("True").endCondition().endStatus().build());
            System.out.println("Kubernetes: kubernetes.client.master-url=" + kubernetes.getClient().getMasterUrl() + ", pod demo/" + pod);
        }
        Thread.currentThread().join();
    }
}
