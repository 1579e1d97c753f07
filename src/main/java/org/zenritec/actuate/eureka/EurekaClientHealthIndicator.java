/*
 * Turns the local instance status straight into the health status: UP stays UP, DOWN stays DOWN,
 * and STARTING, OUT_OF_SERVICE or UNKNOWN become health codes of the same name. The details add
 * the application name and the local and remote status. When registry fetching is enabled, they
 * also add a map from each fetched application's name to its instance count.
 */
package org.zenritec.actuate.eureka;

import com.netflix.appinfo.EurekaInstanceConfig;
import com.netflix.appinfo.InstanceInfo.InstanceStatus;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaClientConfig;
import com.netflix.discovery.shared.Application;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;

/**
 * This instance's status in Eureka, with the applications and instance counts the client fetched
 * when it fetches the registry.
 */
public class EurekaClientHealthIndicator extends AbstractHealthIndicator {

    private final EurekaClient eurekaClient;
    private final EurekaInstanceConfig instanceConfig;
    private final EurekaClientConfig clientConfig;

    public EurekaClientHealthIndicator(EurekaClient eurekaClient, EurekaInstanceConfig instanceConfig,
        EurekaClientConfig clientConfig) {
        this.eurekaClient = eurekaClient;
        this.instanceConfig = instanceConfig;
        this.clientConfig = clientConfig;
    }

    @Override
    protected void doHealthCheck(Health.Builder builder) {
        // This is the status the application info manager holds locally; the server's view goes
        // into remoteStatus.
        InstanceStatus status = eurekaClient.getApplicationInfoManager().getInfo().getStatus();
        builder.status(status.name()).withDetail("application", instanceConfig.getAppname()).withDetail("status", status)
            .withDetail("remoteStatus", eurekaClient.getInstanceRemoteStatus());
        // Without fetching the client keeps no copy of the registry, so the applications detail is
        // left out.
        if (clientConfig.shouldFetchRegistry()) {
            // LinkedHashMap keeps the applications in the order the client returns them.
            Map<String, Integer> applications = new LinkedHashMap<>();
            for (Application application : eurekaClient.getApplications().getRegisteredApplications()) {
                applications.put(application.getName(), application.getInstances().size());
            }
            builder.withDetail("applications", applications);
        }
    }
}
