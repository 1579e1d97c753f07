package org.zenritec.actuate.autoconfigure.kubernetes;

import org.zodic.kubernetes.confcenter.reload.ConfigReloadInfo;

/**
 * @see ConfigReloadInfo
 */
public class ConfigReloadProperties extends ConfigReloadInfo {

}
