package org.zenritec.actuate.sentinel;

import com.alibaba.csp.sentinel.config.SentinelConfig;
import com.alibaba.csp.sentinel.transport.config.TransportConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.zenritec.autoconfigure.sentinel.SentinelConfigProperties;
import org.zenritec.sentinel.base.model.SentinelRule;

/** Sentinel's configuration and the rules it holds now. */
@Endpoint(id = "sentinel")
public class SentinelMonitorEndpoint {

    private final SentinelConfigProperties sentinelConfigProperties;

    public SentinelMonitorEndpoint(SentinelConfigProperties sentinelConfigProperties) {
        this.sentinelConfigProperties = sentinelConfigProperties;
    }

    @ReadOperation
    public Map<String, Object> sentinel() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("enabled", sentinelConfigProperties.isEnabled());
        result.put("appName", SentinelConfig.getAppName());
        result.put("dashboard", sentinelConfigProperties.getDashboard());
        result.put("port", TransportConfig.getPort());
        result.put("rules", new SentinelRule());
        return result;
    }
}
