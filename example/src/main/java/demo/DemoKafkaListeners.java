/*
 * Logs, at info level, each String message read from topic demo-orders or demo-payments; both
 * listeners join consumer group demo, each under its own listener id.
 */
package demo;

import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.stereotype.Component;

/** Kafka listeners for the zk-kafka-k8s profile. */
@Component
@Profile("zk-kafka-k8s")
public class DemoKafkaListeners {

    @KafkaListener(id = "orders", groupId = "demo", topics = "demo-orders")
    public void order(String message) {
        LoggerFactory.getLogger(getClass()).info("order: {}", message);
    }

    @KafkaListener(id = "payments", groupId = "demo", topics = "demo-payments")
    public void payment(String message) {
        LoggerFactory.getLogger(getClass()).info("payment: {}", message);
    }
}
