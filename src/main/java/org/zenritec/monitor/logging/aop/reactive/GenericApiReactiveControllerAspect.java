/*
 * Wraps every method of classes annotated with RemoteApiController and logs each call through
 * logReactiveCall, so a reactive result is logged when it completes, not when the method returns.
 */
package org.zenritec.monitor.logging.aop.reactive;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.zenritec.monitor.logging.aop.ControllerLogAspectSupport;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;

/** Logs each call of the @RemoteApiController classes of a reactive web application. */
@Aspect
public class GenericApiReactiveControllerAspect extends ControllerLogAspectSupport {

    public GenericApiReactiveControllerAspect(MonitorLogsInfo monitorLogsInfo) {
        super(monitorLogsInfo);
    }

    @Around("@within(org.zenritec.core.web.remote.annotation.RemoteApiController)")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        return logReactiveCall(joinPoint);
    }
}
