/*
 * Publishes a kubernetes entry in info. It reuses KubernetesHealthIndicator.podDetails, so info
 * carries the same pod map as health, or just inside=false when there is no pod.
 */
package org.zenritec.actuate.kubernetes;

import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;
import org.zodic.kubernetes.base.support.PodOperations;

/** Adds the current pod to /actuator/info. */
public class KubernetesInfoContributor implements InfoContributor {

    private final PodOperations podOperations;

    public KubernetesInfoContributor(PodOperations podOperations) {
        this.podOperations = podOperations;
    }

    @Override
    public void contribute(Info.Builder builder) {
        builder.withDetail("kubernetes", KubernetesHealthIndicator.podDetails(podOperations.getCurrentPod()));
    }
}
