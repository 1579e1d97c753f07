/*
 * Always reports UP, with details describing the pod that PodOperations returns as the current
 * one. The static podDetails builds that map and is shared with KubernetesInfoContributor, so
 * health and info show the same pod data.
 */
package org.zenritec.actuate.kubernetes;

import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric8.kubernetes.api.model.Pod;
import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.zodic.kubernetes.base.support.PodOperations;

/**
 * UP with the current pod's name, namespace, node, phase and readiness, or inside=false outside a pod.
 */
public class KubernetesHealthIndicator extends AbstractHealthIndicator {

    private final PodOperations podOperations;

    public KubernetesHealthIndicator(PodOperations podOperations) {
        this.podOperations = podOperations;
    }

    @Override
    protected void doHealthCheck(Health.Builder builder) {
        // The status does not depend on the lookup. A null pod still gives UP, with only the
        // inside flag set.
        builder.up().withDetails(podDetails(podOperations.getCurrentPod()));
    }

    static Map<String, Object> podDetails(Pod pod) {
        Map<String, Object> details = new LinkedHashMap<>();
        // inside is put first, and it is the only key when the pod is null.
        details.put("inside", pod != null);
        if (pod != null) {
            details.put("podName", pod.getMetadata().getName());
            details.put("namespace", pod.getMetadata().getNamespace());
            details.put("nodeName", pod.getSpec().getNodeName());
            details.put("phase", pod.getStatus().getPhase());
            // ready is true only if some condition has exactly type Ready and status True,
            // compared case-sensitively. An empty condition list gives false.
            details.put("ready", pod.getStatus().getConditions().stream()
                    .anyMatch(condition -> "Ready".equals(condition.getType()) && "True".equals(condition.getStatus())));
        }
        return details;
    }
}
