package org.zodic.kubernetes.confcenter.reload;

/**
 * Base type of the Kubernetes config reload settings; it declares no settings of its own.
 */
public class ConfigReloadInfo {
}
