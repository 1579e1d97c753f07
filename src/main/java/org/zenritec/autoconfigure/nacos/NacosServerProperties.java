/*
 * Holds the settings shared by the Nacos config and discovery properties. The subclasses bind them
 * under their own prefixes, and toClientProperties turns the server address and namespace into the
 * form the NacosFactory calls take.
 */
package org.zenritec.autoconfigure.nacos;

import java.util.Properties;

import com.alibaba.nacos.api.PropertyKeyConst;
import com.alibaba.nacos.api.common.Constants;

/**
 * The Nacos server a client talks to, bound under nacos.config and nacos.discovery.
 */
public class NacosServerProperties {

    /**
     * Empty by default rather than null, because toClientProperties stores it in a Properties
     * object.
     */
    private String serverAddr = "";

    /**
     * Empty by default, for the same reason as the server address.
     */
    private String namespace = "";

    /**
     * Not part of toClientProperties; callers pass it separately to each lookup or registration.
     */
    private String group = Constants.DEFAULT_GROUP;

    public String getServerAddr() {
        return serverAddr;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /** The settings the Nacos client factories take. */
    public Properties toClientProperties() {
        // Both values must be non-null, since Properties rejects null values with a
        // NullPointerException.
        Properties properties = new Properties();
        properties.setProperty(PropertyKeyConst.SERVER_ADDR, serverAddr);
        properties.setProperty(PropertyKeyConst.NAMESPACE, namespace);
        return properties;
    }
}
