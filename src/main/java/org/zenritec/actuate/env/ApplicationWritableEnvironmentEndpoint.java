package org.zenritec.actuate.env;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.env.EnvironmentEndpoint;
import org.springframework.core.env.Environment;

/** The environment endpoint, to which its web extension adds writing. */
@Endpoint(id = "env")
public class ApplicationWritableEnvironmentEndpoint extends EnvironmentEndpoint {

    public ApplicationWritableEnvironmentEndpoint(Environment environment) {
        super(environment);
    }
}
