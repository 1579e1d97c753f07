/*
 * Reactive-application variant of the application controller: it hands the endpoints, application,
 * event log and user info to the superclass unchanged and adds no behaviour of its own.
 */
package org.zenritec.monitor.console.ui;

import java.util.List;

import org.springframework.boot.actuate.endpoint.ExposableEndpoint;
import org.zenritec.monitor.console.event.InstanceEventLog;
import org.zenritec.monitor.console.model.Application;
import org.zenritec.monitor.console.model.UserInfo;

/** The console's API in a reactive web application. */
public class ApplicationReactiveController extends AbstractApplicationController {

    public ApplicationReactiveController(List<ExposableEndpoint<?>> endpoints, Application application,
            InstanceEventLog eventLog, UserInfo userInfo) {
        super(endpoints, application, eventLog, userInfo);
    }
}
