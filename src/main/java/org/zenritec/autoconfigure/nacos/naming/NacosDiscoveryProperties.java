package org.zenritec.autoconfigure.nacos.naming;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.zenritec.autoconfigure.nacos.NacosServerProperties;

/**
 * The naming server and the address this application registers there.
 */
@ConfigurationProperties(prefix = "nacos.discovery")
public class NacosDiscoveryProperties extends NacosServerProperties {

    /** Defaults to this host's first non-loopback IPv4 address. */
    private String ip;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
