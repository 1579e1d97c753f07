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

    public List<String> getDataIds() {
        return dataIds;
    }

    public void setDataIds(List<String> dataIds) {
        this.dataIds = dataIds;
    }
}
