/*
 * Registers a KafkaEndpoint built around the application's KafkaListenerEndpointRegistry. Four
 * checks must all pass: management.endpoint.kafka.enabled must equal "true", so a missing property
 * leaves it off; the registry, KafkaEndpoint and KafkaClient classes must be present; no
 * KafkaEndpoint bean may already exist; and the endpoint must be available. Ordering after
 * KafkaConfigAutoConfiguration lets its beans exist before these conditions are evaluated.
 */
package org.zenritec.actuate.autoconfigure.kafka;

import org.apache.kafka.clients.KafkaClient;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnAvailableEndpoint;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.config.KafkaListenerEndpointRegistry;
import org.zenritec.actuate.kafka.KafkaEndpoint;
import org.zenritec.autoconfigure.kafka.KafkaConfigAutoConfiguration;

@SpringBootConfiguration
@AutoConfigureAfter({KafkaConfigAutoConfiguration.class})
@ConditionalOnProperty(
        name = {"management.endpoint.kafka.enabled"},
        havingValue = "true"
)
@ConditionalOnClass({
        KafkaListenerEndpointRegistry.class,
        KafkaEndpoint.class,
        KafkaClient.class
})
public class KafkaEndpointAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnAvailableEndpoint(
            endpoint = KafkaEndpoint.class
    )
    protected KafkaEndpoint kafkaEndpoint(KafkaListenerEndpointRegistry kafkaListenerEndpointRegistry) {
        return new KafkaEndpoint(kafkaListenerEndpointRegistry);
    }
}
