/*
 * Serves the nacosdiscovery endpoint. It looks up NacosDiscoveryProperties, the registered
 * Instance bean and NamingService in the context on each read. The services map has a single key,
 * this instance's service name, mapped to what getAllInstances returns for that name and the
 * configured group.
 */
package org.zenritec.actuate.nacos.naming;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.zenritec.autoconfigure.nacos.naming.NacosDiscoveryProperties;

import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;

/**
 * Naming's server, namespace, group, the instance this application registered and its service's
 * instances as the server holds them. Empty while discovery is off.
 */
@Endpoint(id = "nacosdiscovery")
public class NacosNamingEndpoint implements ApplicationContextAware {

    /**
     * This is set only by setApplicationContext, because no constructor takes it.
     */
    private ApplicationContext applicationContext;

    @ReadOperation
    public Map<String, Object> nacosDiscovery() throws Exception {
        Map<String, Object> result = new LinkedHashMap<>();
        NacosDiscoveryProperties properties = applicationContext.getBeanProvider(NacosDiscoveryProperties.class)
                .getIfAvailable();
        if (properties == null) {
            return result;
        }
        // The Instance bean is requested only after the properties check, so it is never looked up
        // while discovery is off.
        Instance instance = applicationContext.getBean(Instance.class);
        result.put("serverAddr", properties.getServerAddr());
        result.put("namespace", properties.getNamespace());
        result.put("group", properties.getGroup());
        result.put("instance", instance);
        // This makes a query to the naming server on each read, and any exception it throws
        // propagates out of nacosDiscovery.
        result.put("services", Collections.singletonMap(instance.getServiceName(),
                applicationContext.getBean(NamingService.class).getAllInstances(instance.getServiceName(), properties.getGroup())));
        return result;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
