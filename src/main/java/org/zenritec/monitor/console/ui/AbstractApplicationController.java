/*
 * Serves the console's application, endpoint list and event log as JSON under the console path
 * plus "/api". Each handler reads the optional token cookie and passes it with its body to
 * allowed, which answers 200 with the body or 401 with no body. The endpoint list is built once in
 * the constructor, so it stays as it was when the controller was made.
 */
package org.zenritec.monitor.console.ui;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.boot.actuate.endpoint.ExposableEndpoint;
import org.springframework.boot.actuate.endpoint.web.PathMappedEndpoint;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.zenritec.monitor.console.event.InstanceEventLog;
import org.zenritec.monitor.console.model.Application;
import org.zenritec.monitor.console.model.UserInfo;
import org.zenritec.sdk.toolkit.util.collection.CollUtil;

/**
 * The console's API: the application, its actuator endpoints and its event log, for a browser
 * holding the console user's token (for anyone when no user is configured).
 */
@RestController
@RequestMapping(AbstractUiController.CONSOLE_PATH + "/api")
public abstract class AbstractApplicationController {

    /**
     * Each item has the endpoint id and, for path-mapped endpoints, its root path, e.g. {"id":
     * "health", "path": "health"}.
     */
    private final List<Map<String, Object>> endpoints;
    private final Application application;
    private final InstanceEventLog eventLog;
    private final UserInfo userInfo;

    protected AbstractApplicationController(List<ExposableEndpoint<?>> endpoints, Application application,
            InstanceEventLog eventLog, UserInfo userInfo) {
        // Mapped once here rather than on each request.
        this.endpoints = endpoints.stream().map(endpoint -> {
            Map<String, Object> item = CollUtil.map();
            // The id is stored as its string form.
            item.put("id", endpoint.getEndpointId().toString());
            if (endpoint instanceof PathMappedEndpoint) {
                item.put("path", ((PathMappedEndpoint) endpoint).getRootPath());
            }
            return item;
        }).collect(Collectors.toList());
        this.application = application;
        this.eventLog = eventLog;
        this.userInfo = userInfo;
    }

    @GetMapping("/application")
    public ResponseEntity<Application> application(@CookieValue(name = AbstractUiController.TOKEN_COOKIE, required = false) String token) {
        return allowed(token, application);
    }

    @GetMapping("/endpoints")
    public ResponseEntity<List<Map<String, Object>>> endpoints(@CookieValue(name = AbstractUiController.TOKEN_COOKIE, required = false) String token) {
        return allowed(token, endpoints);
    }

    @GetMapping("/events")
    public ResponseEntity<List<InstanceEventLog.InstanceEvent>> events(@CookieValue(name = AbstractUiController.TOKEN_COOKIE, required = false) String token) {
        // The log's live list, serialized as it is at that moment.
        return allowed(token, eventLog.getEvents());
    }

    private <T> ResponseEntity<T> allowed(String token, T body) {
        String usernameToken = userInfo.getUsernameToken();
        // An exact string match: with token "abc", a cookie "abc" gets 200 and a missing or
        // different cookie gets 401.
        return usernameToken == null || usernameToken.equals(token) ? ResponseEntity.ok(body)
                : ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
    }
}
