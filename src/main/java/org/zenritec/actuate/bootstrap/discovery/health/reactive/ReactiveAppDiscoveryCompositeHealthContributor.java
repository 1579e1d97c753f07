/*
 * Builds a map from each indicator's name to the indicator once, in the constructor, and delegates
 * lookup and iteration to Spring Boot's composite made from that map. The collection is read only
 * at construction, so the composite is fixed from then on.
 */
package org.zenritec.actuate.bootstrap.discovery.health.reactive;

import java.util.Collection;
import java.util.Iterator;
import java.util.stream.Collectors;

import org.springframework.boot.actuate.health.CompositeReactiveHealthContributor;
import org.springframework.boot.actuate.health.NamedContributor;
import org.springframework.boot.actuate.health.ReactiveHealthContributor;
import org.springframework.boot.actuate.health.ReactiveHealthIndicator;
import org.zenritec.actuate.health.reactive.AppReactiveDiscoveryHealthIndicator;

/** The discovery health indicators as one health component, each under its name. */
public class ReactiveAppDiscoveryCompositeHealthContributor implements CompositeReactiveHealthContributor {

    private final CompositeReactiveHealthContributor contributors;

    public ReactiveAppDiscoveryCompositeHealthContributor(Collection<AppReactiveDiscoveryHealthIndicator> indicators) {
        // Collectors.toMap throws IllegalStateException when two indicators share a name; each
        // indicator is adapted to ReactiveHealthIndicator through its health() method.
        contributors = CompositeReactiveHealthContributor.fromMap(indicators.stream().collect(Collectors.toMap(
            AppReactiveDiscoveryHealthIndicator::getName, indicator -> (ReactiveHealthIndicator) indicator::health)));
    }

    @Override
    public ReactiveHealthContributor getContributor(String name) {
        // Names are those from each indicator's getName(), which is the key the map was built
        // with.
        return contributors.getContributor(name);
    }

    @Override
    public Iterator<NamedContributor<ReactiveHealthContributor>> iterator() {
        return contributors.iterator();
    }
}
