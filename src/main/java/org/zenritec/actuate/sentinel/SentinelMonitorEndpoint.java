/*
 * Serves the sentinel endpoint as one ordered map. It mixes the injected SentinelConfigProperties
 * with values read at call time from Sentinel's static configuration and rule managers. Each rule
 * list is whatever its manager holds at the moment of the read, so rules loaded later show up on
 * the next read.
 */
package org.zenritec.actuate.sentinel;

import com.alibaba.csp.sentinel.config.SentinelConfig;
import com.alibaba.csp.sentinel.slots.block.authority.AuthorityRuleManager;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.param.ParamFlowRuleManager;
import com.alibaba.csp.sentinel.slots.system.SystemRuleManager;
import com.alibaba.csp.sentinel.transport.config.TransportConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.zenritec.autoconfigure.sentinel.SentinelConfigProperties;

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
        // appName and port come from Sentinel's own static configuration classes rather than from
        // the properties bean.
        result.put("appName", SentinelConfig.getAppName());
        result.put("dashboard", sentinelConfigProperties.getDashboard());
        result.put("port", TransportConfig.getPort());
        // Each manager's getRules is called separately, so the five lists are not taken as one
        // atomic snapshot.
        result.put("flowRules", FlowRuleManager.getRules());
        result.put("degradeRules", DegradeRuleManager.getRules());
        result.put("systemRules", SystemRuleManager.getRules());
        result.put("authorityRules", AuthorityRuleManager.getRules());
        result.put("paramFlowRules", ParamFlowRuleManager.getRules());
        return result;
    }
}
