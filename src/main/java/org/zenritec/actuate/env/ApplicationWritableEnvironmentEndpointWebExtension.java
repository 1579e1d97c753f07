/*
 * Keeps the read operations inherited from the env endpoint's web extension and passes each change
 * to the environment manager.
 */
package org.zenritec.actuate.env;

import java.util.Collections;
import java.util.Map;

import org.springframework.boot.actuate.endpoint.annotation.DeleteOperation;
import org.springframework.boot.actuate.endpoint.annotation.WriteOperation;
import org.springframework.boot.actuate.endpoint.web.annotation.EndpointWebExtension;
import org.springframework.boot.actuate.env.EnvironmentEndpointWebExtension;
import org.zenritec.core.context.environment.AppEnvironmentManager;

/** POST sets a property, DELETE resets all that were set. */
@EndpointWebExtension(endpoint = ApplicationWritableEnvironmentEndpoint.class)
public class ApplicationWritableEnvironmentEndpointWebExtension extends EnvironmentEndpointWebExtension {

    private final AppEnvironmentManager environment;

    public ApplicationWritableEnvironmentEndpointWebExtension(ApplicationWritableEnvironmentEndpoint endpoint,
        AppEnvironmentManager environment) {
        // The writable endpoint is handed to the superclass, so the inherited read operations read
        // the environment through it.
        super(endpoint);
        this.environment = environment;
    }

    @WriteOperation
    public Map<String, String> write(String name, String value) {
        environment.setProperty(name, value);
        // The answer echoes the input pair; it is not a value read back from the environment.
        return Collections.singletonMap(name, value);
    }

    @DeleteOperation
    public Map<String, Object> reset() {
        // The answer is whatever map the manager's reset returns.
        return environment.reset();
    }
}
