package org.zenritec.actuate.bootstrap.discovery.health.reactive;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.health.CompositeReactiveHealthContributor;
import org.springframework.boot.actuate.health.NamedContributor;
import org.springframework.boot.actuate.health.ReactiveHealthContributor;
import org.springframework.boot.actuate.health.ReactiveHealthIndicator;
import org.zenritec.actuate.health.reactive.AppReactiveDiscoveryHealthIndicator;

/** The discovery health indicators as one health component, each under its name. */
public class ReactiveAppDiscoveryCompositeHealthContributor implements CompositeReactiveHealthContributor {

    private final Map<String, ReactiveHealthContributor> contributors = new LinkedHashMap<>();

    public ReactiveAppDiscoveryCompositeHealthContributor(Collection<AppReactiveDiscoveryHealthIndicator> indicators) {
        for (AppReactiveDiscoveryHealthIndicator indicator : indicators) {
            contributors.put(indicator.getName(), (ReactiveHealthIndicator) indicator::health);
        }
    }

    @Override
    public ReactiveHealthContributor getContributor(String name) {
        return contributors.get(name);
    }

    @Override
    public Iterator<NamedContributor<ReactiveHealthContributor>> iterator() {
        return contributors.entrySet().stream()
            .map(entry -> NamedContributor.of(entry.getKey(), entry.getValue())).iterator();
    }
}
