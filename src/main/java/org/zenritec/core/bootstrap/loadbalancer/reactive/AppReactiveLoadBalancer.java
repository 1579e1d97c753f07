package org.zenritec.core.bootstrap.loadbalancer.reactive;

/** The reactive load balancer abstraction, named among the features of reactive discovery. */
public interface AppReactiveLoadBalancer {
}
