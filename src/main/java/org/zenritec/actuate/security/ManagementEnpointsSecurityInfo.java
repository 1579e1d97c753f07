/*
 * Holds a single SecureAuth, created by its no-argument constructor, so getAuth returns null only
 * after setAuth(null). The class is Serializable with a fixed serialVersionUID.
 */
package org.zenritec.actuate.security;

import java.io.Serializable;

import org.zenritec.security.model.SecureAuth;

/** The actuator endpoints' login, bound under {@code management.endpoints.security}. */
public class ManagementEnpointsSecurityInfo implements Serializable {

    private static final long serialVersionUID = -2206151931562785790L;

    private SecureAuth auth = new SecureAuth();

    public SecureAuth getAuth() {
        return auth;
    }

    public void setAuth(SecureAuth auth) {
        this.auth = auth;
    }
}
