/*
 * A health indicator over a Curator client. Beyond the connection state, it always reports the
 * client's current connection string as a detail.
 */
package org.zenritec.actuate.zookeeper;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;

/** UP with the connect string while the client is connected, DOWN otherwise. */
public class ZookeeperHealthIndicator extends AbstractHealthIndicator {

    private final CuratorFramework curator;

    public ZookeeperHealthIndicator(CuratorFramework curator) {
        this.curator = curator;
    }

    @Override
    protected void doHealthCheck(Health.Builder builder) {
        // Both checks must hold for UP. A state other than STARTED, such as LATENT or STOPPED,
        // gives DOWN whatever isConnected says.
        boolean connected = curator.getState() == CuratorFrameworkState.STARTED && curator.getZookeeperClient().isConnected();
        (connected ? builder.up() : builder.down()).withDetail("connectString", curator.getZookeeperClient().getCurrentConnectionString());
    }
}
