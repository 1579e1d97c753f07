/*
 * Gives controller aspects one log line per intercepted call, built from the target's mapping
 * annotations, the arguments, the result or thrown exception, the elapsed milliseconds and the
 * current trace id. Subclasses send their advice to logCall for plain results, or to
 * logReactiveCall, which waits to log until a Mono or Flux finishes. Both go through proceed,
 * which logs a failure and rethrows it, so a failing call is logged once, with the exception as
 * its result.
 */
package org.zenritec.monitor.logging.aop;

import org.apache.skywalking.apm.toolkit.trace.TraceContext;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;
import org.zenritec.monitor.logging.mask.ParameterMaskLogger;
import org.zenritec.monitor.logging.mask.ReturnObjectMaskLogger;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Logs each call of the controller methods an aspect matches: HTTP method and path of the mapping,
 * class and method, arguments and result (their baned keys' values masked when enableMask is on),
 * the time taken and the SkyWalking trace id.
 */
public abstract class ControllerLogAspectSupport {

    private final MonitorLogsInfo monitorLogsInfo;

    @Autowired(required = false)
    private ParameterMaskLogger parameterMaskLogger;

    @Autowired(required = false)
    private ReturnObjectMaskLogger returnObjectMaskLogger;

    protected ControllerLogAspectSupport(MonitorLogsInfo monitorLogsInfo) {
        this.monitorLogsInfo = monitorLogsInfo;
    }

    protected Object logCall(ProceedingJoinPoint joinPoint) throws Throwable {
        long start = System.currentTimeMillis();
        // A thrown exception is logged inside proceed and rethrown, so the log below runs only on
        // a normal return.
        Object result = proceed(joinPoint, start);
        log(joinPoint, result, start);
        return result;
    }

    /** Logs a Mono or Flux result when it completes, any other at once. */
    protected Object logReactiveCall(ProceedingJoinPoint joinPoint) throws Throwable {
        long start = System.currentTimeMillis();
        Object result = proceed(joinPoint, start);
        if (result instanceof Mono) {
            // The time is taken when the Mono finishes, not when the method returned it, and an
            // empty Mono logs a null result.
            return ((Mono<?>) result).doOnSuccess(value -> log(joinPoint, value, start))
                    .doOnError(e -> log(joinPoint, e, start));
        }
        if (result instanceof Flux) {
            // A Flux logs the word Flux instead of its elements, once, when it completes.
            return ((Flux<?>) result).doOnComplete(() -> log(joinPoint, "Flux", start))
                    .doOnError(e -> log(joinPoint, e, start));
        }
        log(joinPoint, result, start);
        return result;
    }

    private Object proceed(ProceedingJoinPoint joinPoint, long start) throws Throwable {
        try {
            return joinPoint.proceed();
        } catch (Throwable e) {
            log(joinPoint, e, start);
            throw e;
        }
    }

    private void log(ProceedingJoinPoint joinPoint, Object result, long start) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Class<?> type = joinPoint.getTarget().getClass();
        RequestMapping typeMapping = AnnotatedElementUtils.findMergedAnnotation(type, RequestMapping.class);
        RequestMapping methodMapping = AnnotatedElementUtils.findMergedAnnotation(signature.getMethod(), RequestMapping.class);
        // Merged annotations turn @PostMapping and its kin into a RequestMapping that carries a
        // method; e.g. class path /console with @PostMapping("/login") gives "POST
        // /console/login", and a mapping with no path adds nothing.
        String path = (methodMapping == null || methodMapping.method().length == 0 ? "" : methodMapping.method()[0] + " ")
                + firstPath(typeMapping) + firstPath(methodMapping);
        boolean mask = monitorLogsInfo.isEnableMask() && parameterMaskLogger != null && returnObjectMaskLogger != null;
        String args = mask ? parameterMaskLogger.log(signature.getParameterNames(), joinPoint.getArgs())
                : ParameterMaskLogger.text(signature.getParameterNames(), joinPoint.getArgs());
        // The logger is named after the concrete aspect subclass.
        LoggerFactory.getLogger(getClass()).info("{} {}.{} args={} result={} time={}ms traceId={}", path,
                type.getSimpleName(), signature.getName(), args, mask ? returnObjectMaskLogger.log(result) : result,
                System.currentTimeMillis() - start, TraceContext.traceId());
    }

    private static String firstPath(RequestMapping mapping) {
        return mapping == null || mapping.path().length == 0 ? "" : mapping.path()[0];
    }
}
