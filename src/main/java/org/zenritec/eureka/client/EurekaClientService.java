/*
 * Serves as the registry for Eureka registrations and as a lifecycle bean. On start it registers
 * the health check handler if there is one and sets the local status to UP. setStatus first sends
 * the new status to every Eureka server URL of the instance's zone through a Jersey client factory
 * made for that call, then sets it locally; getStatus reports the local status beside the one the
 * servers hold.
 */
package org.zenritec.eureka.client;

import com.netflix.appinfo.EurekaClientIdentity;
import com.netflix.appinfo.HealthCheckHandler;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.appinfo.InstanceInfo.InstanceStatus;
import com.netflix.discovery.DiscoveryClient;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.shared.resolver.DefaultEndpoint;
import com.netflix.discovery.shared.transport.jersey.JerseyEurekaHttpClientFactory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.SmartLifecycle;
import org.zenritec.core.bootstrap.registry.AppRegistry;

/** Registers the health check handler and marks the instance UP once the application has started. */
public class EurekaClientService implements AppRegistry<EurekaAppRegistration>, SmartLifecycle {

    private final EurekaClient eurekaClient;
    private final HealthCheckHandler healthCheckHandler;
    /**
     * Volatile because start, stop and isRunning may be called on different threads.
     */
    private volatile boolean running;

    public EurekaClientService(EurekaClient eurekaClient, HealthCheckHandler healthCheckHandler) {
        this.eurekaClient = eurekaClient;
        this.healthCheckHandler = healthCheckHandler;
    }

    public EurekaClient getEurekaClient() {
        return eurekaClient;
    }

    public InstanceInfo getInstanceInfo() {
        return eurekaClient.getApplicationInfoManager().getInfo();
    }

    /** Also on the Eureka servers, as an overridden status that they keep whatever the instance reports. */
    @Override
    public void setStatus(EurekaAppRegistration registration, String status) {
        // Upper-cased with Locale.ROOT before valueOf, so "out_of_service" becomes OUT_OF_SERVICE;
        // a name with no constant throws IllegalArgumentException.
        InstanceStatus newStatus = InstanceStatus.valueOf(status.toUpperCase(Locale.ROOT));
        InstanceInfo info = registration.getApplicationInfoManager().getInfo();
        // With registration turned off, only the local status is changed.
        if (eurekaClient.getEurekaClientConfig().shouldRegisterWithEureka()) {
            // The factory identifies itself by the instance id.
            JerseyEurekaHttpClientFactory factory = JerseyEurekaHttpClientFactory.create(
                eurekaClient.getEurekaClientConfig(), Collections.emptyList(), info, new EurekaClientIdentity(info.getId()));
            try {
                // A server that fails throws out of the loop, so later URLs and the local update
                // are skipped.
                for (String serviceUrl : eurekaClient.getDiscoveryServiceUrls(DiscoveryClient.getZone(info))) {
                    factory.newClient(new DefaultEndpoint(serviceUrl)).statusUpdate(info.getAppName(), info.getId(), newStatus, info);
                }
            } finally {
                // Shut down whether or not a call threw.
                factory.shutdown();
            }
        }
        // The local status is set only after every server call has returned.
        registration.getApplicationInfoManager().setInstanceStatus(newStatus);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getStatus(EurekaAppRegistration registration) {
        Map<String, Object> status = new LinkedHashMap<>();
        // The first value comes from the local info, the second from what the client last read
        // from the servers.
        status.put("status", registration.getApplicationInfoManager().getInfo().getStatus());
        status.put("remoteStatus", eurekaClient.getInstanceRemoteStatus());
        return status;
    }

    @Override
    public void start() {
        // The handler may be null, in which case none is registered.
        if (healthCheckHandler != null) {
            eurekaClient.registerHealthCheck(healthCheckHandler);
        }
        // Marks the instance UP whatever its health at that moment.
        eurekaClient.getApplicationInfoManager().setInstanceStatus(InstanceStatus.UP);
        running = true;
    }

    @Override
    public void stop() {
        // Only clears the flag; the status and health check stay as they were.
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
