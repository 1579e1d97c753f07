/*
 * Serves the kafka actuator endpoint by walking every listener container in the injected registry
 * and turning each one into an ordered map of its id, group, topics, running flag and assigned
 * partitions. Nothing is cached, so each read queries the containers again and shows their state
 * at call time.
 */
package org.zenritec.actuate.kafka;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.kafka.common.TopicPartition;
import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.kafka.config.KafkaListenerEndpointRegistry;
import org.springframework.kafka.listener.MessageListenerContainer;

/** The application's Kafka listener containers and their state. */
@Endpoint(id = "kafka")
public class KafkaEndpoint {

    private final KafkaListenerEndpointRegistry kafkaListenerEndpointRegistry;

    public KafkaEndpoint(KafkaListenerEndpointRegistry kafkaListenerEndpointRegistry) {
        this.kafkaListenerEndpointRegistry = kafkaListenerEndpointRegistry;
    }

    @ReadOperation
    public List<Map<String, Object>> listeners() {
        List<Map<String, Object>> listeners = new ArrayList<>();
        for (MessageListenerContainer container : kafkaListenerEndpointRegistry.getListenerContainers()) {
            // The LinkedHashMap keeps insertion order, so each entry serializes as id, group,
            // topics, running, assignedPartitions.
            Map<String, Object> listener = new LinkedHashMap<>();
            listener.put("id", container.getListenerId());
            listener.put("group", container.getGroupId());
            listener.put("topics", container.getContainerProperties().getTopics());
            listener.put("running", container.isRunning());
            // A container can report null partitions, which becomes an empty list. Otherwise each
            // partition is rendered with TopicPartition.toString, for example orders-0.
            Collection<TopicPartition> partitions = container.getAssignedPartitions();
            listener.put("assignedPartitions", partitions == null ? Collections.emptyList()
                    : partitions.stream().map(TopicPartition::toString).collect(Collectors.toList()));
            listeners.add(listener);
        }
        return listeners;
    }
}
