package org.zenritec.monitor.reload;

/** A check that must pass before this instance takes traffic again, e.g. after a reload. */
public interface ReloadHealthCheck {

    String getName();

    boolean check();
}
