package org.zodic.kubernetes.confcenter.reload;

/** Base type of the Kubernetes config reload settings. */
public class ConfigReloadInfo {
}
