/*
 * Works out the path and port Prometheus should scrape and puts them, with a scrape flag, into
 * this instance's Eureka metadata. Nothing is published until init is called.
 */
package org.zenritec.eureka.metrics.config;

import com.netflix.appinfo.ApplicationInfoManager;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.env.Environment;
import org.zenritec.commons.constants.Constants;
import org.zenritec.commons.constants.SystemPropertiesConstants;
import org.zenritec.monitor.metrics.config.MetricsPrometheusInfo;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

/** Publishes where Prometheus scrapes this instance (path, management or server port) in its Eureka metadata. */
public class EurekaClientPrometheusReportConfigurer {

    private final MetricsPrometheusInfo prometheusInfo;
    private final ApplicationInfoManager applicationInfoManager;
    private final Environment environment;

    public EurekaClientPrometheusReportConfigurer(MetricsPrometheusInfo prometheusInfo,
        ApplicationInfoManager applicationInfoManager, Environment environment) {
        this.prometheusInfo = prometheusInfo;
        this.applicationInfoManager = applicationInfoManager;
        this.environment = environment;
    }

    public void init() {
        // A configured path wins unless empty; otherwise the actuator base path plus
        // "/prometheus", e.g. "/actuator/prometheus" when no base path is set,
        // "/manage/prometheus" for base path "/manage".
        String path = StrUtil.defaultIfEmpty(prometheusInfo.getPath(),
            environment.getProperty("management.endpoints.web.base-path", "/actuator") + "/prometheus");
        // The management port comes first, then the server port property, then the default
        // constant.
        String port = environment.getProperty("management.server.port",
            environment.getProperty(SystemPropertiesConstants.Spring.SERVER_PORT, Constants.Spring.DEFAULT_SERVER_PORT));
        Map<String, String> metadata = new HashMap<>();
        metadata.put("prometheus.scrape", "true");
        metadata.put("prometheus.path", path);
        metadata.put("prometheus.port", port);
        // All three values go in as strings under the "prometheus." keys.
        applicationInfoManager.registerAppMetadata(metadata);
    }
}
