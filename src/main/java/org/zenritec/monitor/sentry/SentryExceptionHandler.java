/*
 * Reports each exception that reaches Spring MVC's resolvers to Sentry without handling it. Its
 * settings live in static volatile fields written by static setters, so every instance and every
 * request thread reads the latest values at each call. Values set later apply only to exceptions
 * resolved after that.
 */
package org.zenritec.monitor.sentry;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;
import org.springframework.core.env.Environment;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * While enabled, sends each exception a request raises to Sentry with the release and environment
 * that SentryAutoConfiguration sets, then leaves it to the next resolver.
 */
public class SentryExceptionHandler implements HandlerExceptionResolver, Ordered {

    private static volatile String release;
    private static volatile String environment;
    private static volatile Environment env;
    private static volatile boolean enabled;

    public static void setRelease(String release) {
        SentryExceptionHandler.release = release;
    }

    public static void setEnvironment(String environment) {
        SentryExceptionHandler.environment = environment;
    }

    public static void setEnv(Environment env) {
        SentryExceptionHandler.env = env;
    }

    public static void setEnabled(boolean enabled) {
        SentryExceptionHandler.enabled = enabled;
    }

    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
            Exception ex) {
        // While this is false no event is built, so nothing reaches Sentry.
        if (enabled) {
            Sentry.capture(new EventBuilder().withMessage(ex.toString()).withLevel(Event.Level.ERROR)
                    .withRelease(release).withEnvironment(environment).withSentryInterface(new ExceptionInterface(ex)));
        }
        // Null tells Spring MVC that this resolver did not handle the exception, so the next one
        // in order still runs.
        return null;
    }

    @Override
    public int getOrder() {
        // Highest precedence puts it before every other resolver, so it sees each exception before
        // another resolver handles it and ends the chain.
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
