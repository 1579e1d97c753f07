/*
 * Wires Kubernetes actuator support around a PodOperations bean when Kubernetes support is enabled
 * and PodOperations is on the classpath. The nested class checks the Kubernetes condition again
 * and also requires the actuator HealthIndicator type before it adds a health indicator and an
 * info contributor.
 */
package org.zenritec.actuate.autoconfigure.kubernetes;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.kubernetes.KubernetesHealthIndicator;
import org.zenritec.actuate.kubernetes.KubernetesInfoContributor;
import org.zenritec.autoconfigure.kubernetes.condition.ConditionalOnKubernetesEnabled;
import org.zodic.kubernetes.base.support.PodOperations;

@SpringBootConfiguration
@ConditionalOnKubernetesEnabled
@ConditionalOnClass(PodOperations.class)
public class KubernetesAutoConfiguration {

    @SpringBootConfiguration
    @ConditionalOnKubernetesEnabled
    @ConditionalOnClass(HealthIndicator.class)
    protected static class KubernetesActuatorConfiguration {

        /**
         * The health indicator can be turned off on its own through the "kubernetes"
         * health-indicator switch.
         */
        @Bean
        @ConditionalOnEnabledHealthIndicator("kubernetes")
        protected KubernetesHealthIndicator kubernetesHealthIndicator(PodOperations podOperations) {
            return new KubernetesHealthIndicator(podOperations);
        }

        /**
         * Unlike the health indicator, the info contributor has no switch of its own and is
         * created whenever the nested configuration applies.
         */
        @Bean
        protected KubernetesInfoContributor kubernetesInfoContributor(PodOperations podOperations) {
            return new KubernetesInfoContributor(podOperations);
        }
    }
}
