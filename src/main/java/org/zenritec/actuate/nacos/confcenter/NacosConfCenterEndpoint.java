/*
 * Serves the nacosconfig endpoint. NacosConfCenterProperties is looked up in the application
 * context on every read rather than injected, so the endpoint can exist without that bean. For
 * each configured data id, it finds the property source named with the bootstrap configuration's
 * prefix and lists that source's property names. The context arrives either through the
 * constructor or through setApplicationContext.
 */
package org.zenritec.actuate.nacos.confcenter;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;
import org.zenritec.autoconfigure.nacos.confcenter.NacosConfCenterBootstrapConfiguration;
import org.zenritec.autoconfigure.nacos.confcenter.NacosConfCenterProperties;

/**
 * The config center's server, namespace, group and the keys each configured data id holds in the
 * Environment. Empty while the config center is off.
 */
@Endpoint(id = "nacosconfig")
public class NacosConfCenterEndpoint implements ApplicationContextAware {

    /**
     * This must be set before nacosConfig runs. The no-argument constructor leaves it null until
     * Spring calls setApplicationContext.
     */
    private ApplicationContext applicationContext;

    public NacosConfCenterEndpoint() {
    }

    public NacosConfCenterEndpoint(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @ReadOperation
    public Map<String, Object> nacosConfig() {
        Map<String, Object> result = new LinkedHashMap<>();
        // getIfAvailable gives null when no such bean exists, and the method then returns the
        // still-empty map.
        NacosConfCenterProperties properties = applicationContext.getBeanProvider(NacosConfCenterProperties.class)
                .getIfAvailable();
        if (properties == null) {
            return result;
        }
        result.put("serverAddr", properties.getServerAddr());
        result.put("namespace", properties.getNamespace());
        result.put("group", properties.getGroup());
        Map<String, Object> configs = new LinkedHashMap<>();
        for (String dataId : properties.getDataIds()) {
            // The property source is looked up by the name PROPERTY_SOURCE_PREFIX + dataId. The
            // environment is cast to ConfigurableEnvironment to reach its property sources.
            PropertySource<?> source = ((ConfigurableEnvironment) applicationContext.getEnvironment())
                    .getPropertySources().get(NacosConfCenterBootstrapConfiguration.PROPERTY_SOURCE_PREFIX + dataId);
            // A missing source, or one that cannot enumerate its names, yields an empty list, so
            // each configured data id still appears as a key.
            configs.put(dataId, source instanceof EnumerablePropertySource
                    ? Arrays.asList(((EnumerablePropertySource<?>) source).getPropertyNames()) : Collections.emptyList());
        }
        result.put("configs", configs);
        return result;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
