/*
 * Builds a Eureka client stack from Spring's eureka.* properties. The constructor first copies
 * those properties into Archaius' configuration, and only then do the bean methods create the
 * instance and client configs, which read from it. The ApplicationInfoManager is built from the
 * instance config, the DiscoveryClient from that manager and the client config, and the
 * registration, discovery and service adapters wrap them. Ordering ahead of the named registry and
 * reload auto-configurations lets those see the beans defined here.
 */
package org.zenritec.autoconfigure.eureka;

import com.netflix.appinfo.ApplicationInfoManager;
import com.netflix.appinfo.EurekaInstanceConfig;
import com.netflix.appinfo.HealthCheckHandler;
import com.netflix.appinfo.MyDataCenterInstanceConfig;
import com.netflix.appinfo.providers.EurekaConfigBasedInstanceInfoProvider;
import com.netflix.config.ConfigurationManager;
import com.netflix.discovery.DefaultEurekaClientConfig;
import com.netflix.discovery.DiscoveryClient;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaClientConfig;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnAppDiscoveryEnabled;
import org.zenritec.autoconfigure.eureka.condition.ConditionalOnEurekaClientAvailable;
import org.zenritec.eureka.client.EurekaAppDiscoveryClient;
import org.zenritec.eureka.client.EurekaAppRegistration;
import org.zenritec.eureka.client.EurekaClientService;

/** The Eureka client, from the eureka.* properties handed to Archaius. */
@SpringBootConfiguration
@ConditionalOnEurekaClientAvailable
@ConditionalOnAppDiscoveryEnabled
@AutoConfigureBefore(name = {
    "org.zenritec.actuate.autoconfigure.bootstrap.registry.AppServiceRegistryAutoConfiguration",
    "org.zenritec.actuate.autoconfigure.eureka.EurekaClientReloadAutoConfiguration"})
public class EurekaClientAutoConfiguration {

    // Runs before any bean method of this class, since they are instance methods; this ordering is
    // what lets the configs below see the copied values.
    public EurekaClientAutoConfiguration(ConfigurableEnvironment environment) {
        // Only enumerable sources can list their names; eureka.* keys held in a source that cannot
        // be enumerated are not copied.
        for (PropertySource<?> source : environment.getPropertySources()) {
            if (source instanceof EnumerablePropertySource) {
                for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
                    if (name.startsWith("eureka.")) {
                        // The value comes from the Environment, not from the source at hand, so
                        // the highest-precedence value is used; a name present in two sources is
                        // written twice with that same value.
                        ConfigurationManager.getConfigInstance().setProperty(name, environment.getProperty(name));
                    }
                }
            }
        }
    }

    @Bean
    @ConditionalOnMissingBean
    public EurekaInstanceConfig eurekaInstanceConfig() {
        // Reads the instance settings from the Archaius configuration filled in by the
        // constructor.
        return new MyDataCenterInstanceConfig();
    }

    @Bean
    @ConditionalOnMissingBean
    public EurekaClientConfig eurekaClientConfig() {
        // Reads the client settings from the same Archaius configuration.
        return new DefaultEurekaClientConfig();
    }

    @Bean
    @ConditionalOnMissingBean
    public ApplicationInfoManager applicationInfoManager(EurekaInstanceConfig instanceConfig) {
        // The provider turns the instance config into the InstanceInfo the manager starts with.
        return new ApplicationInfoManager(instanceConfig, new EurekaConfigBasedInstanceInfoProvider(instanceConfig).get());
    }

    @Bean
    @ConditionalOnMissingBean
    public EurekaClient eurekaClient(ApplicationInfoManager applicationInfoManager, EurekaClientConfig clientConfig) {
        // Combines the manager's instance information with the client settings into the Eureka
        // client the adapters below use.
        return new DiscoveryClient(applicationInfoManager, clientConfig);
    }

    @Bean
    @ConditionalOnMissingBean
    public EurekaClientService eurekaClientService(EurekaClient eurekaClient,
        ObjectProvider<HealthCheckHandler> healthCheckHandler) {
        // Passes null when no HealthCheckHandler bean exists.
        return new EurekaClientService(eurekaClient, healthCheckHandler.getIfAvailable());
    }

    @Bean
    public EurekaAppRegistration eurekaAppRegistration(ApplicationInfoManager applicationInfoManager) {
        return new EurekaAppRegistration(applicationInfoManager);
    }

    @Bean
    public EurekaAppDiscoveryClient eurekaAppDiscoveryClient(EurekaClient eurekaClient) {
        return new EurekaAppDiscoveryClient(eurekaClient);
    }
}
