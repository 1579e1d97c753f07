package org.zenritec.autoconfigure.nacos.confcenter;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.ConfigurableEnvironment;
import org.zenritec.autoconfigure.nacos.condition.ConditionalOnNacosConfCenterEnabled;

import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.config.listener.AbstractListener;
import com.alibaba.nacos.api.exception.NacosException;

/**
 * Keeps the Environment in step with the config center: a listener on each configured data id
 * reloads its property source when the server reports a change. The listeners' long polling is
 * also what the ConfigService's server status follows.
 */
@SpringBootConfiguration
@ConditionalOnNacosConfCenterEnabled
@AutoConfigureAfter(NacosConfCenterBootstrapConfiguration.class)
public class NacosConfCenterAutoConfiguration {

    @Bean
    public SmartInitializingSingleton nacosConfigListeners(ConfigService configService,
            NacosConfCenterProperties properties, ConfigurableEnvironment environment) {
        return () -> {
            for (String dataId : properties.getDataIds()) {
                try {
                    configService.addListener(dataId, properties.getGroup(), new AbstractListener() {
                        @Override
                        public void receiveConfigInfo(String content) {
                            NacosConfCenterBootstrapConfiguration.load(environment, dataId, content);
                        }
                    });
                } catch (NacosException e) {
                    throw new IllegalStateException("Cannot listen to Nacos data id " + dataId, e);
                }
            }
        };
    }
}
