/*
 * Wraps every method of classes annotated with Controller or RestController and logs each call
 * through logCall as soon as it returns or throws.
 */
package org.zenritec.monitor.logging.aop.servlet;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.zenritec.monitor.logging.aop.ControllerLogAspectSupport;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;

/** Logs each call of the @Controller and @RestController classes of a servlet web application. */
@Aspect
public class GenericServletControllerAspect extends ControllerLogAspectSupport {

    public GenericServletControllerAspect(MonitorLogsInfo monitorLogsInfo) {
        super(monitorLogsInfo);
    }

    /**
     * A Mono or Flux returned here is logged as the object itself, not its eventual value.
     */
    @Around("@within(org.springframework.stereotype.Controller) || @within(org.springframework.web.bind.annotation.RestController)")
    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        return logCall(joinPoint);
    }
}
