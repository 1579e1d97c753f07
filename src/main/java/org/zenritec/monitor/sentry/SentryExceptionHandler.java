package org.zenritec.monitor.sentry;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;
import org.springframework.core.env.Environment;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebExceptionHandler;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

import reactor.core.publisher.Mono;

/**
 * Sends the exceptions that requests raise to Sentry, with the release and environment that
 * SentryAutoConfiguration sets, while enabled. It resolves nothing itself: the exception goes on
 * to the next handler (servlet) or exception handler (reactive).
 */
public class SentryExceptionHandler implements HandlerExceptionResolver, WebExceptionHandler, Ordered {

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

    public static void send(Throwable throwable) {
        if (enabled) {
            Sentry.capture(new EventBuilder().withMessage(throwable.toString()).withLevel(Event.Level.ERROR)
                    .withRelease(release).withEnvironment(environment)
                    .withSentryInterface(new ExceptionInterface(throwable)));
        }
    }

    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
            Exception ex) {
        send(ex);
        return null;
    }

    @Override
    public Mono<Void> handle(ServerWebExchange exchange, Throwable ex) {
        send(ex);
        return Mono.error(ex);
    }

    @Override
    public int getOrder() {
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
