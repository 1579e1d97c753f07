package org.zodic.kubernetes.base.support;

import io.fabric8.kubernetes.api.model.Pod;
import io.fabric8.kubernetes.client.KubernetesClient;

/** Finds the pod named as the HOSTNAME environment in the client's namespace. */
public class PodOperations {

    private final KubernetesClient client;
    private final String hostname;

    public PodOperations(KubernetesClient client, String hostname) {
        this.client = client;
        this.hostname = hostname;
    }

    /** The current pod, or null outside a pod. */
    public Pod getCurrentPod() {
        return hostname == null || hostname.isEmpty() ? null : client.pods().withName(hostname).get();
    }
}
