/*
 * Registers a ZooKeeper health indicator backed by the application's CuratorFramework client, only
 * when ZooKeeper support is enabled and actuator endpoint classes are on the classpath. Running
 * after ZookeeperAutoConfiguration lets that configuration's CuratorFramework bean exist before
 * the bean conditions below are evaluated.
 */
package org.zenritec.actuate.autoconfigure.zookeeper;

import org.apache.curator.framework.CuratorFramework;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.health.ConditionalOnEnabledHealthIndicator;
import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.zookeeper.ZookeeperHealthIndicator;
import org.zenritec.autoconfigure.zookeeper.ZookeeperAutoConfiguration;
import org.zenritec.autoconfigure.zookeeper.condition.ConditionalOnZookeeperEnabled;

@SpringBootConfiguration
@ConditionalOnZookeeperEnabled
@AutoConfigureAfter(ZookeeperAutoConfiguration.class)
@ConditionalOnClass(Endpoint.class)
public class ZookeeperHealthAutoConfiguration {

    /**
     * The bean is created only if the zookeeper health indicator is enabled, a CuratorFramework
     * bean exists to inject, and no ZookeeperHealthIndicator bean is already defined, so a
     * user-defined one takes precedence.
     */
    @Bean
    @ConditionalOnEnabledHealthIndicator("zookeeper")
    @ConditionalOnBean(CuratorFramework.class)
    @ConditionalOnMissingBean(ZookeeperHealthIndicator.class)
    protected ZookeeperHealthIndicator zookeeperHealthIndicator(final CuratorFramework curator) {
        // The indicator gets the injected client bean itself, so health checks use the
        // application's own connection.
        return new ZookeeperHealthIndicator(curator);
    }

}
