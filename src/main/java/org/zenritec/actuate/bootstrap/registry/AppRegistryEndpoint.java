/*
 * The registration arrives after construction through setRegistration, and until then both
 * operations answer 404. Reading asks the registry for the registration's status. Writing sets the
 * status and then reads it back from the registry, so the answer shows what the registry holds
 * after the change rather than the input.
 */
package org.zenritec.actuate.bootstrap.registry;

import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.boot.actuate.endpoint.annotation.WriteOperation;
import org.springframework.boot.actuate.endpoint.web.WebEndpointResponse;
import org.springframework.boot.actuate.endpoint.web.annotation.WebEndpoint;
import org.zenritec.core.bootstrap.registry.AppRegistration;
import org.zenritec.core.bootstrap.registry.AppRegistry;

/** Reads and sets this instance's status in the service registry; 404 with no registration. */
@WebEndpoint(id = "appregistry")
@SuppressWarnings({"rawtypes", "unchecked"})
public class AppRegistryEndpoint {

    private final AppRegistry appRegistry;
    // Not final and null until setRegistration is called; each operation checks it before using
    // the registry.
    private AppRegistration registration;

    public AppRegistryEndpoint(AppRegistry appRegistry) {
        this.appRegistry = appRegistry;
    }

    public void setRegistration(AppRegistration registration) {
        this.registration = registration;
    }

    @ReadOperation
    public WebEndpointResponse<Object> getStatus() {
        if (registration == null) {
            return new WebEndpointResponse<>(WebEndpointResponse.STATUS_NOT_FOUND);
        }
        // The registry's status object is returned as the body with status 200.
        return new WebEndpointResponse<>(appRegistry.getStatus(registration));
    }

    @WriteOperation
    public WebEndpointResponse<Object> setStatus(String status) {
        if (registration == null) {
            return new WebEndpointResponse<>(WebEndpointResponse.STATUS_NOT_FOUND);
        }
        try {
            appRegistry.setStatus(registration, status);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the registry becomes a 400 response whose body is
            // the exception message; other exceptions propagate.
            return new WebEndpointResponse<>(e.getMessage(), WebEndpointResponse.STATUS_BAD_REQUEST);
        }
        return new WebEndpointResponse<>(appRegistry.getStatus(registration));
    }
}
