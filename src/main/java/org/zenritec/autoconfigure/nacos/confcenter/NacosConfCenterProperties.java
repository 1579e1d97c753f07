package org.zenritec.autoconfigure.nacos.confcenter;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.zenritec.autoconfigure.nacos.NacosServerProperties;

/**
 * The config center's server and the data ids loaded into the Environment.
 */
@ConfigurationProperties(prefix = "nacos.config")
public class NacosConfCenterProperties extends NacosServerProperties {

    /** Read as properties unless the name ends with .yml or .yaml. */
    private List<String> dataIds = new ArrayList<>();

    /** Milliseconds to wait for each data id at start-up. */
    private long timeout = 3000;

    public List<String> getDataIds() {
        return dataIds;
    }

    public void setDataIds(List<String> dataIds) {
        this.dataIds = dataIds;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
