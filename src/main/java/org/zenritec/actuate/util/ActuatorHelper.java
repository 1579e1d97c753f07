package org.zenritec.actuate.util;

import org.springframework.boot.actuate.autoconfigure.endpoint.web.WebEndpointProperties;

/** Where the actuator endpoints are served. */
public class ActuatorHelper {

    private final WebEndpointProperties webEndpointProperties;

    public ActuatorHelper(WebEndpointProperties webEndpointProperties) {
        this.webEndpointProperties = webEndpointProperties;
    }

    /** The actuator base path, e.g. "/actuator" ("" when set to "/"). */
    public String getActuatorPath() {
        return webEndpointProperties.getBasePath();
    }
}
