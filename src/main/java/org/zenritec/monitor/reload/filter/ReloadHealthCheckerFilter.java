package org.zenritec.monitor.reload.filter;

/** The URLs that answer whether every reload health check passes. */
public interface ReloadHealthCheckerFilter {

    String[] URLS = {"/healthcheck", "/health/check"};
}
