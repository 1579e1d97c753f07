/*
 * Holds Sentinel's dashboard address and command-centre port and, once the properties are bound,
 * pushes them into Sentinel's static configuration. Only then does it call Sentinel's
 * initialisation, so the transport starts with these values.
 */
package org.zenritec.autoconfigure.sentinel;

import com.alibaba.csp.sentinel.config.SentinelConfig;
import com.alibaba.csp.sentinel.init.InitExecutor;
import com.alibaba.csp.sentinel.transport.config.TransportConfig;

import org.springframework.beans.factory.InitializingBean;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

/** Sentinel settings ("sentinel"), applied to Sentinel's own config; then its transport starts. */
public class SentinelConfigProperties implements InitializingBean {

    /**
     * Not read in afterPropertiesSet; the sentinel.enabled property is what the shown condition
     * annotation checks.
     */
    private boolean enabled;

    /** The dashboard's host:port (comma-separated if several). */
    private String dashboard;

    /** The port of Sentinel's command centre. */
    private Integer port;

    @Override
    public void afterPropertiesSet() {
        // An unset or empty dashboard leaves Sentinel's own setting untouched.
        if (StrUtil.isNotEmpty(dashboard)) {
            SentinelConfig.setConfig(TransportConfig.CONSOLE_SERVER, dashboard);
        }
        if (port != null) {
            // The port is stored as text; for example, port 8719 is stored as "8719".
            SentinelConfig.setConfig(TransportConfig.SERVER_PORT, port.toString());
        }
        // Must come after the two setConfig calls, so that initialisation sees the values set
        // above.
        InitExecutor.doInit();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDashboard() {
        return dashboard;
    }

    public void setDashboard(String dashboard) {
        this.dashboard = dashboard;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
