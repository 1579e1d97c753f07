/*
 * Two protected factory methods that only construct objects: one builds the health indicator from
 * the Eureka client and its instance and client configs, and the other wraps the readiness
 * processor in the Eureka health check handler.
 */
package org.zenritec.actuate.eureka;

import com.netflix.appinfo.EurekaInstanceConfig;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaClientConfig;

import org.zenritec.actuate.health.checker.ReadinessHealthCheckerProcessor;

/** Creates the Eureka client's health indicator and the handler that reports readiness to Eureka. */
public class EurekaClientHealthConfigurer {

    protected EurekaClientHealthIndicator eurekaHealthIndicator(EurekaClient eurekaClient,
        EurekaInstanceConfig instanceConfig, EurekaClientConfig clientConfig) {
        return new EurekaClientHealthIndicator(eurekaClient, instanceConfig, clientConfig);
    }

    /**
     * The handler asks the processor for readiness each time Eureka requests a status.
     */
    protected EurekaReadinessHealthCheckHandler eurekaReadinessHealthCheckHandler(
        ReadinessHealthCheckerProcessor readinessHealthCheckerProcessor) {
        return new EurekaReadinessHealthCheckHandler(readinessHealthCheckerProcessor);
    }
}
