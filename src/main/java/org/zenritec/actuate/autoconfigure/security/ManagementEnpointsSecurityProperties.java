/*
 * Binds the actuator endpoint security settings, including the auth username and roles, all
 * inherited from ManagementEnpointsSecurityInfo.
 */
package org.zenritec.actuate.autoconfigure.security;

import org.zenritec.actuate.security.ManagementEnpointsSecurityInfo;

public class ManagementEnpointsSecurityProperties extends ManagementEnpointsSecurityInfo {

    private static final long serialVersionUID = -8619842243111523337L;

}
