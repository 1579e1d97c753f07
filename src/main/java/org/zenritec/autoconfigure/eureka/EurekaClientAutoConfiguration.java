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

/**
 * The Eureka client, configured by the eureka.* properties (the names the Eureka client reads, e.g.
 * eureka.name, eureka.port, eureka.serviceUrl.default), which are handed to Archaius first. On only
 * when eureka.enabled is "true". Ordered before the configurations that wait for its beans.
 */
@SpringBootConfiguration
@ConditionalOnEurekaClientAvailable
@ConditionalOnAppDiscoveryEnabled
@AutoConfigureBefore(name = {
    "org.zenritec.actuate.autoconfigure.bootstrap.registry.AppServiceRegistryAutoConfiguration",
    "org.zenritec.actuate.autoconfigure.eureka.EurekaClientReloadAutoConfiguration",
    "org.zenritec.autoconfigure.bootstrap.discovery.composite.reactive.ReactiveCompositeAppDiscoveryClientAutoConfiguration"})
public class EurekaClientAutoConfiguration {

    public EurekaClientAutoConfiguration(ConfigurableEnvironment environment) {
        for (PropertySource<?> source : environment.getPropertySources()) {
            if (source instanceof EnumerablePropertySource) {
                for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
                    if (name.startsWith("eureka.")) {
                        ConfigurationManager.getConfigInstance().setProperty(name, environment.getProperty(name));
                    }
                }
            }
        }
    }

    @Bean
    @ConditionalOnMissingBean
    public EurekaInstanceConfig eurekaInstanceConfig() {
        return new MyDataCenterInstanceConfig();
    }

    @Bean
    @ConditionalOnMissingBean
    public EurekaClientConfig eurekaClientConfig() {
        return new DefaultEurekaClientConfig();
    }

    @Bean
    @ConditionalOnMissingBean
    public ApplicationInfoManager applicationInfoManager(EurekaInstanceConfig instanceConfig) {
        return new ApplicationInfoManager(instanceConfig, new EurekaConfigBasedInstanceInfoProvider(instanceConfig).get());
    }

    @Bean
    @ConditionalOnMissingBean
    public EurekaClient eurekaClient(ApplicationInfoManager applicationInfoManager, EurekaClientConfig clientConfig) {
        return new DiscoveryClient(applicationInfoManager, clientConfig);
    }

    @Bean
    @ConditionalOnMissingBean
    public EurekaClientService eurekaClientService(EurekaClient eurekaClient,
        ObjectProvider<HealthCheckHandler> healthCheckHandler) {
        return new EurekaClientService(eurekaClient, healthCheckHandler.getIfAvailable());
    }

    @Bean
    @ConditionalOnMissingBean
    public EurekaAppRegistration eurekaAppRegistration(ApplicationInfoManager applicationInfoManager) {
        return new EurekaAppRegistration(applicationInfoManager);
    }

    @Bean
    @ConditionalOnMissingBean
    public EurekaAppDiscoveryClient eurekaAppDiscoveryClient(EurekaClient eurekaClient) {
        return new EurekaAppDiscoveryClient(eurekaClient);
    }
}
