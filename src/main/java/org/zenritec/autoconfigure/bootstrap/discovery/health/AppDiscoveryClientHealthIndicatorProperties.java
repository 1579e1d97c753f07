package org.zenritec.autoconfigure.bootstrap.discovery.health;

import org.springframework.boot.context.properties.ConfigurationProperties;

/** The discovery client health settings, under spring.bootstrap.discovery.client.health-indicator. */
@ConfigurationProperties("spring.bootstrap.discovery.client.health-indicator")
public class AppDiscoveryClientHealthIndicatorProperties {

    /** Whether the health shows each client's description. */
    private boolean includeDescription;

    public boolean isIncludeDescription() {
        return includeDescription;
    }

    public void setIncludeDescription(boolean includeDescription) {
        this.includeDescription = includeDescription;
    }
}
