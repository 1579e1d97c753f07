package org.zenritec.core.bootstrap.registry;

/**
 * A service registry that holds the status of a registration.
 *
 * @param <R> the registration type
 */
public interface AppRegistry<R extends AppRegistration> {

    /** Sets the registration's status; an IllegalArgumentException when the registry has no such status. */
    void setStatus(R registration, String status);

    <T> T getStatus(R registration);
}
