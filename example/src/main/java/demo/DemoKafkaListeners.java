package demo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.stereotype.Component;

/** Kafka listeners for the zk-kafka-k8s profile; /actuator/kafka lists their containers. */
@Component
@Profile("zk-kafka-k8s")
public class DemoKafkaListeners {

    private static final Logger log = LoggerFactory.getLogger(DemoKafkaListeners.class);

    @KafkaListener(id = "orders", groupId = "demo", topics = "demo-orders")
    public void order(String message) {
        log.info("order: {}", message);
    }

    @KafkaListener(id = "payments", groupId = "demo", topics = "demo-payments")
    public void payment(String message) {
        log.info("payment: {}", message);
    }
}
