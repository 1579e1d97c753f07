/*
 * Registers this application with a Nacos naming server when discovery is enabled. The Instance
 * bean describes the service name, ip and port; the NamingService bean is created from the
 * discovery properties and registers that Instance with it as soon as the bean is built. Defining
 * either bean in the application replaces the one here.
 */
package org.zenritec.autoconfigure.nacos.naming;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.zenritec.autoconfigure.nacos.condition.ConditionalOnNacosDiscoveryEnabled;
import org.zenritec.sdk.toolkit.util.NetworkUtil;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;

/**
 * Creates the NamingService and registers this application (spring.application.name on
 * server.port) with it; the client then keeps the instance alive with heartbeats.
 */
@SpringBootConfiguration
@ConditionalOnNacosDiscoveryEnabled
@EnableConfigurationProperties(NacosDiscoveryProperties.class)
public class NacosNamingAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public Instance nacosInstance(NacosDiscoveryProperties properties, Environment environment) {
        Instance instance = new Instance();
        // With no spring.application.name, the instance is registered under the service name
        // "application".
        instance.setServiceName(environment.getProperty("spring.application.name", "application"));
        // Uses the configured ip when it is set and non-empty, otherwise a local address from
        // NetworkUtil.
        instance.setIp(StrUtil.defaultIfEmpty(properties.getIp(), NetworkUtil.LOCAL_ADDRESS_IP));
        // Takes the configured property rather than the port actually bound: server.port=9000
        // registers 9000, an unset property registers 8080, and server.port=0 registers 0.
        instance.setPort(environment.getProperty("server.port", Integer.class, 8080));
        return instance;
    }

    /**
     * shutDown runs when the context closes.
     */
    @Bean(destroyMethod = "shutDown")
    @ConditionalOnMissingBean
    public NamingService nacosNamingService(NacosDiscoveryProperties properties, Instance nacosInstance)
            throws NacosException {
        NamingService namingService = NacosFactory.createNamingService(properties.toClientProperties());
        // Registration happens at bean creation, under the configured group; a failure surfaces as
        // a NacosException and stops the bean from being created.
        namingService.registerInstance(nacosInstance.getServiceName(), properties.getGroup(), nacosInstance);
        return namingService;
    }
}
