/*
 * Computes one up flag from two checks: a heartbeat to the dashboard when one is set, then a load
 * attempt on every ReadableDataSource bean in the factory. A failure clears the flag but does not
 * stop the later checks. Each failing data source therefore gets its own detail before the final
 * status is set.
 */
package org.zenritec.actuate.sentinel;

import com.alibaba.csp.sentinel.datasource.ReadableDataSource;
import com.alibaba.csp.sentinel.heartbeat.HeartbeatSenderProvider;
import com.alibaba.csp.sentinel.transport.HeartbeatSender;

import java.util.Map;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Status;
import org.zenritec.autoconfigure.sentinel.SentinelConfigProperties;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

/** UP when the dashboard answers Sentinel's heartbeat and every Sentinel data source bean loads. */
public class SentinelMonitorHealthIndicator extends AbstractHealthIndicator {

    private final DefaultListableBeanFactory beanFactory;
    private final SentinelConfigProperties sentinelConfigProperties;

    public SentinelMonitorHealthIndicator(DefaultListableBeanFactory beanFactory,
            SentinelConfigProperties sentinelConfigProperties) {
        this.beanFactory = beanFactory;
        this.sentinelConfigProperties = sentinelConfigProperties;
    }

    @Override
    protected void doHealthCheck(Health.Builder builder) throws Exception {
        boolean up = true;
        String dashboard = sentinelConfigProperties.getDashboard();
        // String.valueOf shows an unset dashboard as the text null.
        builder.withDetail("dashboard", String.valueOf(dashboard));
        // When the dashboard is unset, the heartbeat is skipped and up stays true, so only the
        // data sources decide the status.
        if (StrUtil.isNotEmpty(dashboard)) {
            HeartbeatSender sender = HeartbeatSenderProvider.getHeartbeatSender();
            // A missing sender counts as no answer, the same as a failed heartbeat.
            up = sender != null && sender.sendHeartbeat();
            builder.withDetail("heartbeat", up ? "answered" : "no answer");
        }
        for (Map.Entry<String, ReadableDataSource> entry : beanFactory.getBeansOfType(ReadableDataSource.class)
                .entrySet()) {
            try {
                // loadConfig is called only to see whether it throws, and its result is discarded.
                // Beans are fetched by type on each check, so every data source in the factory is
                // tried each time.
                entry.getValue().loadConfig();
            } catch (Exception e) {
                up = false;
                // The detail key is dataSource. plus the bean name, for example
                // dataSource.flowRules, and its value is the exception's toString.
                builder.withDetail("dataSource." + entry.getKey(), e.toString());
            }
        }
        builder.status(up ? Status.UP : Status.DOWN);
    }
}
