/*
 * Creates a fabric8 Kubernetes client and a PodOperations helper over it. The Config is first
 * auto-detected from the surroundings and then overlaid with kubernetes.client.* properties; the
 * client is built from that Config, and the pod helper from the client plus the HOSTNAME value.
 */
package org.zenritec.autoconfigure.kubernetes;

import io.fabric8.kubernetes.client.Config;
import io.fabric8.kubernetes.client.DefaultKubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClient;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.zenritec.autoconfigure.kubernetes.condition.ConditionalOnKubernetesEnabled;
import org.zodic.kubernetes.base.support.PodOperations;

/**
 * The Kubernetes client, configured as it finds itself with kubernetes.client.* on top, and the
 * PodOperations over it.
 */
@SpringBootConfiguration
@ConditionalOnKubernetesEnabled
@ConditionalOnClass(KubernetesClient.class)
public class KubernetesClientAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(prefix = "kubernetes.client")
    public Config kubernetesClientConfig() {
        // Passing null asks fabric8 to use the current kubeconfig context; Spring then binds
        // kubernetes.client.* onto the returned object, so for example kubernetes.client.namespace
        // overrides the detected namespace.
        return Config.autoConfigure(null);
    }

    @Bean
    @ConditionalOnMissingBean
    public KubernetesClient kubernetesClient(Config config) {
        // Takes whichever Config bean is present, including one an application supplies in place
        // of the method above.
        return new DefaultKubernetesClient(config);
    }

    @Bean
    @ConditionalOnMissingBean
    public PodOperations podOperations(KubernetesClient kubernetesClient, Environment environment) {
        // HOSTNAME is resolved through the Environment, so it may come from the OS environment or
        // any property source; it is null when unset.
        return new PodOperations(kubernetesClient, environment.getProperty("HOSTNAME"));
    }
}
