/*
 * Provides a started Curator client for zookeeper.connect-string when ZooKeeper support is on and
 * Curator is on the class path. An application-defined CuratorFramework takes its place.
 */
package org.zenritec.autoconfigure.zookeeper;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.autoconfigure.zookeeper.condition.ConditionalOnZookeeperEnabled;

/**
 * Creates and starts a CuratorFramework connected to zookeeper.connect-string.
 */
@SpringBootConfiguration
@ConditionalOnZookeeperEnabled
@ConditionalOnClass(CuratorFramework.class)
public class ZookeeperAutoConfiguration {

    @Bean(destroyMethod = "close")
    @ConditionalOnMissingBean
    public CuratorFramework curatorFramework(@Value("${zookeeper.connect-string}") String connectString) {
        // Retries failed operations up to 3 times, waiting longer each time starting from a 1000
        // ms base.
        CuratorFramework curator = CuratorFrameworkFactory.newClient(connectString, new ExponentialBackoffRetry(1000, 3));
        // Started here so injected clients are ready to use; close runs when the context shuts
        // down.
        curator.start();
        return curator;
    }
}
