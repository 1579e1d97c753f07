package org.zenritec.autoconfigure.nacos.confcenter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.env.PropertiesPropertySourceLoader;
import org.springframework.boot.env.PropertySourceLoader;
import org.springframework.boot.env.YamlPropertySourceLoader;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.CompositePropertySource;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.io.ByteArrayResource;
import org.zenritec.autoconfigure.nacos.condition.ConditionalOnNacosConfCenterEnabled;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.exception.NacosException;

/**
 * Creates the ConfigService and loads each configured data id into the Environment, as the
 * property source "nacos:" + data id, ahead of the local ones, before any other bean is created.
 */
@SpringBootConfiguration
@ConditionalOnNacosConfCenterEnabled
public class NacosConfCenterBootstrapConfiguration {

    public static final String PROPERTY_SOURCE_PREFIX = "nacos:";

    /** Has the data ids loaded before any other bean is created, so that every bean sees them. */
    @Bean
    public static BeanFactoryPostProcessor nacosConfigLoader() {
        return beanFactory -> beanFactory.getBean(ConfigService.class);
    }

    /** Bound here: the loader needs it before the binding post-processor is there. */
    @Bean
    @ConditionalOnMissingBean
    public NacosConfCenterProperties nacosConfCenterProperties(Environment environment) {
        return Binder.get(environment).bindOrCreate("nacos.config", NacosConfCenterProperties.class);
    }

    @Bean(destroyMethod = "shutDown")
    @ConditionalOnMissingBean
    public ConfigService nacosConfigService(NacosConfCenterProperties properties, ConfigurableEnvironment environment)
            throws NacosException {
        ConfigService configService = NacosFactory.createConfigService(properties.toClientProperties());
        for (String dataId : properties.getDataIds()) {
            load(environment, dataId, configService.getConfig(dataId, properties.getGroup(), 3000));
        }
        return configService;
    }

    /** Puts the data id's content into the Environment, or takes it out when the server holds none. */
    public static void load(ConfigurableEnvironment environment, String dataId, String content) {
        String name = PROPERTY_SOURCE_PREFIX + dataId;
        MutablePropertySources propertySources = environment.getPropertySources();
        if (content == null) {
            propertySources.remove(name);
            return;
        }
        PropertySourceLoader loader = dataId.endsWith(".yml") || dataId.endsWith(".yaml")
                ? new YamlPropertySourceLoader() : new PropertiesPropertySourceLoader();
        CompositePropertySource propertySource = new CompositePropertySource(name);
        try {
            loader.load(name, new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8)))
                    .forEach(propertySource::addPropertySource);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read Nacos data id " + dataId, e);
        }
        if (propertySources.contains(name)) {
            propertySources.replace(name, propertySource);
        } else {
            propertySources.addFirst(propertySource);
        }
    }
}
