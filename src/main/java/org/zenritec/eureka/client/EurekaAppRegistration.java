/*
 * Wraps the ApplicationInfoManager holding this instance's Eureka info, through which
 * EurekaClientService reads and sets the instance status.
 */
package org.zenritec.eureka.client;

import com.netflix.appinfo.ApplicationInfoManager;

import org.zenritec.core.bootstrap.registry.AppRegistration;

/** This instance as the Eureka client registers it. */
public class EurekaAppRegistration implements AppRegistration {

    private final ApplicationInfoManager applicationInfoManager;

    public EurekaAppRegistration(ApplicationInfoManager applicationInfoManager) {
        this.applicationInfoManager = applicationInfoManager;
    }

    public ApplicationInfoManager getApplicationInfoManager() {
        return applicationInfoManager;
    }
}
