/*
 * Mutable bean for a login that starts as user actuator with role ACTUATOR and has no token until
 * one is set.
 */
package org.zenritec.security.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A login: the username, its access token and the roles it holds. */
public class SecureAuth implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized forms readable across compatible class changes.
     */
    private static final long serialVersionUID = 4129753468351076183L;

    private String username = "actuator";
    private String accessToken;
    /**
     * A mutable copy, so roles can be added; getRoles returns this live list, and setRoles stores
     * the given list as it is.
     */
    private List<String> roles = new ArrayList<>(Collections.singletonList("ACTUATOR"));

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
