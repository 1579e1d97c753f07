/*
 * Wraps Hystrix's current metrics publisher in a Micrometer publisher bound to the given registry.
 * HystrixPlugins refuses to replace a plugin once set, so the binder reads all five current
 * plugins, resets the plugin singleton and registers them all again with the publisher wrapped.
 */
package org.zenritec.hystrix.metrics;

import com.netflix.hystrix.strategy.HystrixPlugins;
import com.netflix.hystrix.strategy.concurrency.HystrixConcurrencyStrategy;
import com.netflix.hystrix.strategy.eventnotifier.HystrixEventNotifier;
import com.netflix.hystrix.strategy.executionhook.HystrixCommandExecutionHook;
import com.netflix.hystrix.strategy.metrics.HystrixMetricsPublisher;
import com.netflix.hystrix.strategy.properties.HystrixPropertiesStrategy;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.binder.MeterBinder;

/**
 * Plugs a {@link MicrometerHystrixMetricsPublisher} over the registry into HystrixPlugins. Hystrix
 * takes a plugin only once, so the plugins are reset and the other ones registered again.
 */
public class HystrixEnhanceMetricsBinder implements MeterBinder {

    @Override
    public void bindTo(MeterRegistry registry) {
        // Read before the reset, which would lose them; a getter whose plugin was never set
        // chooses one and returns it.
        final HystrixPlugins plugins = HystrixPlugins.getInstance();
        final HystrixEventNotifier eventNotifier = plugins.getEventNotifier();
        final HystrixMetricsPublisher metricsPublisher = plugins.getMetricsPublisher();
        final HystrixPropertiesStrategy propertiesStrategy = plugins.getPropertiesStrategy();
        final HystrixCommandExecutionHook commandExecutionHook = plugins.getCommandExecutionHook();
        final HystrixConcurrencyStrategy concurrencyStrategy = plugins.getConcurrencyStrategy();

        // After this no plugin is set, so each of the five must be registered again below.
        HystrixPlugins.reset();
        // The previous publisher is handed in so it still receives Hystrix's calls.
        HystrixPlugins.getInstance().registerMetricsPublisher(new MicrometerHystrixMetricsPublisher(registry, metricsPublisher));
        HystrixPlugins.getInstance().registerEventNotifier(eventNotifier);
        HystrixPlugins.getInstance().registerPropertiesStrategy(propertiesStrategy);
        HystrixPlugins.getInstance().registerCommandExecutionHook(commandExecutionHook);
        HystrixPlugins.getInstance().registerConcurrencyStrategy(concurrencyStrategy);
    }
}
