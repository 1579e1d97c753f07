package org.zenritec.actuate.loadbalancer.stats;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.Timer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The callbacks a load balancer calls around each request, recording per service: the requests in
 * flight (loadbalancer.requests.active), the completed ones by instance and outcome
 * (loadbalancer.requests) and those for which no instance was found (loadbalancer.requests.discard).
 */
public class StatsAppLoadBalancerLifecycle {

    private final MeterRegistry meterRegistry;
    private final Map<String, AtomicLong> activeRequests = new ConcurrentHashMap<>();

    public StatsAppLoadBalancerLifecycle(MeterRegistry meterRegistry) {
        this.meterRegistry = meterRegistry;
    }

    /**
     * Called before the load balancer chooses an instance of the service.
     *
     * @return the start time to hand back to {@link #onComplete}
     */
    public long onStart(String serviceId) {
        active(serviceId).incrementAndGet();
        return System.nanoTime();
    }

    /**
     * Called when the request has ended.
     *
     * @param instance the chosen instance (host:port), null when none was found
     * @param error what the request threw, null when it succeeded
     */
    public void onComplete(String serviceId, String instance, long startNanos, Throwable error) {
        active(serviceId).decrementAndGet();
        if (instance == null) {
            meterRegistry.counter("loadbalancer.requests.discard", "serviceId", serviceId).increment();
            return;
        }
        Timer.builder("loadbalancer.requests")
             .tags("serviceId", serviceId, "serviceInstance", instance, "outcome", error == null ? "SUCCESS" : "FAILED")
             .register(meterRegistry)
             .record(System.nanoTime() - startNanos, TimeUnit.NANOSECONDS);
    }

    private AtomicLong active(String serviceId) {
        return activeRequests.computeIfAbsent(serviceId,
            id -> meterRegistry.gauge("loadbalancer.requests.active", Tags.of("serviceId", id), new AtomicLong()));
    }
}
