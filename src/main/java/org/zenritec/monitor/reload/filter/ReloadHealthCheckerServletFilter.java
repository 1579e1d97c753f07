/*
 * Serves the reload health-check URLs itself and never calls the chain, so such a request goes no
 * further. Each request asks ReloadHealthCheckManager for the failing checks once and builds both
 * the status and the body from that one list, so the two always agree.
 */
package org.zenritec.monitor.reload.filter;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.zenritec.monitor.reload.ReloadHealthCheckManager;

/** Answers the reload health-check URLs: 200 "OK" when every check passes, else 503 naming those that fail. */
public class ReloadHealthCheckerServletFilter implements Filter, ReloadHealthCheckerFilter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException {
        List<String> failed = ReloadHealthCheckManager.failedChecks();
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        httpResponse.setStatus(failed.isEmpty() ? HttpServletResponse.SC_OK : HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        httpResponse.setContentType("text/plain;charset=UTF-8");
        // Example: failing checks db and cache give status 503 with the body FAIL db,cache.
        httpResponse.getWriter().write(failed.isEmpty() ? "OK" : "FAIL " + String.join(",", failed));
    }
}
