/*
 * Sets up shared metrics configuration: it binds management.metrics properties into a
 * ManagementMetricsProperties bean, which the advice and collector configurations read, and it
 * turns label beans into common registry tags. Each MetricsLabelCustomizer contributes labels, and
 * the MeterRegistryCustomizer gathers them from all customizers and applies them as common tags to
 * each registry it customizes. An application label is contributed whenever this configuration is
 * active. A nested configuration adds an instance label when push to Prometheus is enabled.
 */
package org.zenritec.actuate.autoconfigure.metrics;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tag;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.zenritec.actuate.autoconfigure.condition.ConditionalOnPushPrometheusEnabled;
import org.zenritec.actuate.autoconfigure.metrics.condition.ConditionalOnMetricsAvailable;
import org.zenritec.autoconfigure.application.ApplicationInfoProperties;
import org.zenritec.commons.constants.Constants;
import org.zenritec.commons.constants.SystemPropertiesConstants;
import org.zenritec.core.application.AppContext;
import org.zenritec.monitor.metrics.MetricsLabel;
import org.zenritec.monitor.metrics.MetricsLabelCustomizer;
import org.zenritec.sdk.toolkit.util.NetworkUtil;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

@SpringBootConfiguration
@ConditionalOnMetricsAvailable
@PropertySource("classpath:/META-INF/config/metrics.properties")
@AutoConfigureBefore(name = "org.springframework.boot.actuate.autoconfigure.metrics.CompositeMeterRegistryAutoConfiguration")
@ConditionalOnClass({ MeterRegistry.class, MetricsLabel.class })
public class MetricsAutoConfiguration {

    private ApplicationInfoProperties applicationInfoProperties;

    public MetricsAutoConfiguration(final ApplicationInfoProperties applicationInfoProperties) {
        this.applicationInfoProperties = applicationInfoProperties;
    }

    // Binds every management.metrics.* property onto a fresh instance; a bean of this type defined
    // elsewhere takes its place.
    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(prefix = "management.metrics")
    protected ManagementMetricsProperties managementMetricsProperties() {
        return new ManagementMetricsProperties();
    }

    @Bean
    protected MetricsLabelCustomizer innerMetricsLabelCustomizer(final Environment environment) {
        // The name is read each time labels are requested, not when the bean is made, giving a tag
        // such as application=<configured name>.
        return () -> Arrays.asList(MetricsLabel.of("application", applicationInfoProperties.getName()));
    }

    /**
     * Add the labels of every {@link MetricsLabelCustomizer} as common tags to the registry.
     *
     * @param objectProvider labelCustomizerProvider.
     * @return MeterRegistryCustomizer
     */
    @Bean
    protected MeterRegistryCustomizer<MeterRegistry> meterRegistryCustomizer(final ObjectProvider<List<MetricsLabelCustomizer>> objectProvider) {
        return registry -> {
            // Collects the MetricsLabelCustomizer beans in the context; null means none could be
            // resolved, and then no common tags are added.
            final List<MetricsLabelCustomizer> customizers = objectProvider.getIfAvailable();
            if (customizers != null) {
                final List<Tag> tags = customizers.stream()
                                                  .flatMap(it -> it.getMetricsLabels().stream()
                                                                   .map(label -> Tag.of(label.getName(), label.getValue())))
                                                  .collect(Collectors.toList());
                registry.config().commonTags(tags);
            }
        };
    }

    @SpringBootConfiguration
    @ConditionalOnPushPrometheusEnabled
    protected static class OnPushPrometheusEnabledConfiguration {

        @Bean
        protected MetricsLabelCustomizer pushPrometheusMetricsLabelCustomizer(final Environment environment,
                                                                              final AppContext appContext) {
            // Falls back to NetworkUtil.LOCAL_ADDRESS_IP when the instance has no IP address or an
            // empty one.
            final String ip = StrUtil.defaultIfEmpty(appContext.getAppInstance().getIpAddress(), NetworkUtil.LOCAL_ADDRESS_IP);
            final String port = environment.getProperty(SystemPropertiesConstants.Spring.SERVER_PORT,
                                                        Constants.Spring.DEFAULT_SERVER_PORT);
            final String instance = ip.concat(":").concat(Objects.requireNonNull(port));

            return () -> Arrays.asList(MetricsLabel.of("instance", instance));
        }
    }
}
