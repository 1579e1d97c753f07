package org.zenritec.actuate.nacos.naming;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.zenritec.autoconfigure.nacos.naming.NacosDiscoveryProperties;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;

/**
 * Naming's state: server, namespace, group, status, the instance this application registered and
 * its service with the instances the server holds for it. Empty while discovery is off.
 */
@Endpoint(id = "nacosdiscovery")
public class NacosNamingEndpoint implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    @ReadOperation
    public Map<String, Object> nacosDiscovery() throws NacosException {
        Map<String, Object> result = new LinkedHashMap<>();
        NacosDiscoveryProperties properties = applicationContext.getBeanProvider(NacosDiscoveryProperties.class)
                .getIfAvailable();
        if (properties == null) {
            return result;
        }
        NamingService namingService = applicationContext.getBean(NamingService.class);
        Instance instance = applicationContext.getBean(Instance.class);
        result.put("serverAddr", properties.getServerAddr());
        result.put("namespace", properties.getNamespace());
        result.put("group", properties.getGroup());
        result.put("serverStatus", namingService.getServerStatus());
        result.put("instance", instance);
        result.put("services", Collections.singletonMap(instance.getServiceName(),
                namingService.getAllInstances(instance.getServiceName(), properties.getGroup())));
        return result;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
