package org.zenritec.autoconfigure.nacos.naming;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.zenritec.autoconfigure.nacos.NacosServerProperties;

/**
 * The naming server and the instance this application registers there.
 */
@ConfigurationProperties(prefix = "nacos.discovery")
public class NacosDiscoveryProperties extends NacosServerProperties {

    /** Defaults to spring.application.name. */
    private String service;

    /** Defaults to this host's first non-loopback IPv4 address. */
    private String ip;

    /** Defaults to server.port. */
    private int port;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
