/*
 * A parameterless write operation that hands the reload to the context refresher and returns its
 * result as is; nothing is cached here, so every call starts a new reload.
 */
package org.zenritec.actuate.context;

import java.util.Collection;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.WriteOperation;
import org.zenritec.core.context.refresh.AppContextRefresher;

/** Reloads the configuration and answers the keys whose values changed. */
@Endpoint(id = "refresh")
public class ApplicationRefreshEndpoint {

    private final AppContextRefresher contextRefresher;

    public ApplicationRefreshEndpoint(AppContextRefresher contextRefresher) {
        this.contextRefresher = contextRefresher;
    }

    /**
     * As a write operation it is exposed over HTTP as POST.
     */
    @WriteOperation
    public Collection<String> refresh() {
        return contextRefresher.refresh();
    }
}
