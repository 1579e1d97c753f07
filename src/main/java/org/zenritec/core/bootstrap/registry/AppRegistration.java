package org.zenritec.core.bootstrap.registry;

/** This instance as it is registered in a service registry. */
public interface AppRegistration {
}
