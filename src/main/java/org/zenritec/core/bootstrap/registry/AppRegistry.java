package org.zenritec.core.bootstrap.registry;

/** A service registry that holds the status of a registration. */
public interface AppRegistry<R extends AppRegistration> {

    /** IllegalArgumentException for a status the registry does not know. */
    void setStatus(R registration, String status);

    <T> T getStatus(R registration);
}
