package demo;

import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.server.ResponseStatusException;
import org.zenritec.actuate.loadbalancer.stats.StatsAppLoadBalancerLifecycle;

/**
 * Calls GET /actuator/{service} on the instances listed in demo.instances.{service}, round robin,
 * as a Hystrix command, and tells the load balancer lifecycle (when there is one) about each call.
 */
@RestController
public class DemoController {

    private final ObjectProvider<StatsAppLoadBalancerLifecycle> lifecycle;
    private final Environment environment;
    private final RestTemplate restTemplate = new RestTemplate();
    private final AtomicInteger next = new AtomicInteger();

    public DemoController(ObjectProvider<StatsAppLoadBalancerLifecycle> lifecycle, Environment environment) {
        this.lifecycle = lifecycle;
        this.environment = environment;
    }

    @GetMapping("/demo/call/{service}")
    public String call(@PathVariable String service) {
        final StatsAppLoadBalancerLifecycle stats = lifecycle.getIfAvailable();
        final long start = stats == null ? 0 : stats.onStart(service);
        final String[] instances = environment.getProperty("demo.instances." + service, String[].class, new String[0]);
        final String instance = instances.length == 0 ? null : instances[Math.abs(next.getAndIncrement() % instances.length)];
        RuntimeException error = null;
        try {
            if (instance == null) {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "No instance of " + service);
            }
            return new HystrixCommand<String>(HystrixCommand.Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey(service))
                    .andCommandKey(HystrixCommandKey.Factory.asKey(service))) {
                @Override
                protected String run() {
                    return instance + ": " + restTemplate.getForObject("http://" + instance + "/actuator/" + service, String.class);
                }
            }.execute();
        } catch (RuntimeException e) {
            error = e;
            throw e;
        } finally {
            if (stats != null) {
                stats.onComplete(service, instance, start, error);
            }
        }
    }
}
