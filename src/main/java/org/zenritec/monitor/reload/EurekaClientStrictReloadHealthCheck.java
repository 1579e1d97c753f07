/*
 * Reports healthy only when both the local instance status and the status the Eureka server holds
 * for this instance are UP, so either side being DOWN, STARTING or OUT_OF_SERVICE fails the check.
 * When the context closes, it removes itself through ReloadHealthCheckManager.
 */
package org.zenritec.monitor.reload;

import com.netflix.appinfo.InstanceInfo.InstanceStatus;

import org.springframework.beans.factory.DisposableBean;
import org.zenritec.eureka.client.EurekaClientService;

/** Passes only when this instance is UP and the Eureka registry last fetched holds it UP. */
public class EurekaClientStrictReloadHealthCheck implements ReloadHealthCheck, DisposableBean {

    private final EurekaClientService eurekaClientService;

    public EurekaClientStrictReloadHealthCheck(EurekaClientService eurekaClientService) {
        this.eurekaClientService = eurekaClientService;
    }

    @Override
    public String getName() {
        return "eureka";
    }

    @Override
    public boolean check() {
        return eurekaClientService.getInstanceInfo().getStatus() == InstanceStatus.UP
            && eurekaClientService.getEurekaClient().getInstanceRemoteStatus() == InstanceStatus.UP;
    }

    @Override
    public void destroy() {
        ReloadHealthCheckManager.removeHealthCheck(this);
    }
}
