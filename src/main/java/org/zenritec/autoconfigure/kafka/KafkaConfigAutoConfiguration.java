package org.zenritec.autoconfigure.kafka;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration;
import org.springframework.kafka.config.KafkaListenerEndpointRegistry;

/**
 * Ordered after Spring Boot's Kafka configuration, which provides the KafkaListenerEndpointRegistry.
 */
@SpringBootConfiguration
@ConditionalOnClass(KafkaListenerEndpointRegistry.class)
@AutoConfigureAfter(KafkaAutoConfiguration.class)
public class KafkaConfigAutoConfiguration {
}
