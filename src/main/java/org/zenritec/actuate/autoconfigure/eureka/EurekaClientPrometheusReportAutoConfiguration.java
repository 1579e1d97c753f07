/*
 * Sets up Eureka client reporting for Prometheus by handing the Prometheus section of
 * ManagementMetricsProperties, the Eureka ApplicationInfoManager and the Spring Environment to the
 * inherited EurekaClientPrometheusReportConfigurer, then running its init step once Spring has
 * finished building the bean. It applies only when the Eureka client and app discovery conditions
 * match and the listed classes are present.
 */
package org.zenritec.actuate.autoconfigure.eureka;

import com.netflix.appinfo.ApplicationInfoManager;
import com.netflix.config.ConfigurationManager;
import com.netflix.discovery.EurekaClient;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.core.env.Environment;
import org.zenritec.actuate.autoconfigure.metrics.ManagementMetricsProperties;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnAppDiscoveryEnabled;
import org.zenritec.autoconfigure.eureka.condition.ConditionalOnEurekaClientAvailable;
import org.zenritec.eureka.client.EurekaAppDiscoveryClient;
import org.zenritec.eureka.metrics.config.EurekaClientPrometheusReportConfigurer;
import org.zenritec.monitor.metrics.config.MetricsPrometheusInfo;

@SpringBootConfiguration
@ConditionalOnEurekaClientAvailable
@ConditionalOnAppDiscoveryEnabled
@ConditionalOnClass({EurekaAppDiscoveryClient.class, MetricsPrometheusInfo.class, EurekaClient.class,
    ConfigurationManager.class, ApplicationInfoManager.class})
public class EurekaClientPrometheusReportAutoConfiguration extends EurekaClientPrometheusReportConfigurer
    implements InitializingBean {

    public EurekaClientPrometheusReportAutoConfiguration(
        ManagementMetricsProperties managementMetricsProperties,
        ApplicationInfoManager applicationInfoManager,
        Environment environment) {
        // Only the prometheus part of the metrics properties reaches the parent; no other metric
        // settings are passed on.
        super(managementMetricsProperties.getPrometheus(), applicationInfoManager, environment);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this once, after construction and injection, so init runs against a fully
        // built parent.
        super.init();
    }
}
