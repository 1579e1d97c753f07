/*
 * Wraps every method of classes annotated with RemoteApiController and logs each call through
 * logCall, right after the method returns or throws.
 */
package org.zenritec.monitor.logging.aop.servlet;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.zenritec.monitor.logging.aop.ControllerLogAspectSupport;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;

/** Logs each call of the @RemoteApiController classes of a servlet web application. */
@Aspect
public class GenericApiServletControllerAspect extends ControllerLogAspectSupport {

    public GenericApiServletControllerAspect(MonitorLogsInfo monitorLogsInfo) {
        super(monitorLogsInfo);
    }

    /**
     * Same pointcut as the reactive variant; only the logging path differs, since servlet results
     * need no deferred logging.
     */
    @Around("@within(org.zenritec.core.web.remote.annotation.RemoteApiController)")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        return logCall(joinPoint);
    }
}
