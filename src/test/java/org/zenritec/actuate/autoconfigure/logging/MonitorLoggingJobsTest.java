/*
 * Tests log masking and the controller logging aspects. The Logback converter replaces values of
 * the banned keys in both key=value and JSON "key" : "value" forms. The servlet and reactive
 * aspects log each controller call with its HTTP method, path, method name, arguments and result.
 * Plain @RestController beans and @RemoteApiController beans are logged by different aspects.
 * Enabling masking without banned keys fails startup, and turning log export off leaves the aspect
 * beans out.
 */
package org.zenritec.actuate.autoconfigure.logging;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.test.context.runner.ReactiveWebApplicationContextRunner;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;
import org.zenritec.core.web.remote.annotation.RemoteApiController;
import org.zenritec.monitor.logging.mask.LogbackSensitiveDataConverter;
import org.zenritec.test.AutoConfigs;

import ch.qos.logback.classic.spi.LoggingEvent;
import reactor.core.publisher.Mono;

/**
 * The extension supplies CapturedOutput parameters, so the aspects' console log lines can be
 * asserted.
 */
@ExtendWith(OutputCaptureExtension.class)
class MonitorLoggingJobsTest {

    private final AutoConfigurations configs = AutoConfigs.of(MonitorLoggingAutoConfiguration.class,
            MonitorLoggingServletAutoConfiguration.class, MonitorLoggingReactiveAutoConfiguration.class);
    /**
     * MASK[0] alone turns masking on. MASK[1] lists the banned keys comma-separated, and a space
     * follows the comma.
     */
    private static final String[] MASK = {"management.export.logs.enableMask=true",
            "management.export.logs.sensitive.baned-keys=password, token"};

    @Test
    void converterMasksBanedKeysInLogMessages() {
        new WebApplicationContextRunner().withConfiguration(configs).withPropertyValues(MASK).run(context -> {
            LoggingEvent event = new LoggingEvent();
            // user and name are not banned and pass through unchanged, while password and the
            // quoted token are masked even with spaces around the JSON colon.
            event.setMessage("user=bob password=secret, body {\"token\" : \"abc\", \"name\":\"bob\"}");
            assertThat(new LogbackSensitiveDataConverter().convert(event))
                    .isEqualTo("user=bob password=******, body {\"token\" : \"******\", \"name\":\"bob\"}");
        });
    }

    @Test
    void maskWithoutBanedKeysStopsStartup() {
        // Only MASK[0] is set, so the key list is missing and startup fails with a message naming
        // the property.
        new WebApplicationContextRunner().withConfiguration(configs).withPropertyValues(MASK[0])
                .run(context -> assertThat(context).getFailure().hasRootCauseInstanceOf(IllegalStateException.class)
                        .hasStackTraceContaining("management.export.logs.sensitive.baned-keys is not set"));
    }

    @Test
    void servletAspectsLogControllerCallsMasked(CapturedOutput output) {
        new WebApplicationContextRunner().withConfiguration(configs).withConfiguration(AutoConfigurations.of(AopAutoConfiguration.class))
                .withPropertyValues(MASK).withUserConfiguration(Plain.class, Api.class).run(context -> {
                    // The controllers are called directly as beans, not over HTTP. The method and
                    // path in the log lines come from their mapping annotations.
                    context.getBean(Plain.class).login("bob", "secret");
                    context.getBean(Api.class).call("t1").block();
                    // Plain's line includes result=ok, while Api's line is checked only up to its
                    // masked arguments.
                    assertThat(output).contains("GenericServletControllerAspect - GET /login Plain.login args={user=bob, password=******} result=ok")
                            .contains("GenericApiServletControllerAspect - POST /api Api.call args={token=******}");
                });
    }

    @Test
    void reactiveAspectsLogControllerCallsWhenTheyComplete(CapturedOutput output) {
        // No MASK properties are set, so arguments appear unmasked. The Api line carries the
        // Mono's emitted value, which is why the call is blocked before asserting.
        new ReactiveWebApplicationContextRunner().withConfiguration(configs).withConfiguration(AutoConfigurations.of(AopAutoConfiguration.class))
                .withUserConfiguration(Plain.class, Api.class).run(context -> {
                    context.getBean(Plain.class).login("bob", "secret");
                    context.getBean(Api.class).call("t1").block();
                    assertThat(output).contains("GenericReactiveControllerAspect - GET /login Plain.login args={user=bob, password=secret}")
                            .contains("GenericApiReactiveControllerAspect - POST /api Api.call args={token=t1} result=done t1");
                });
    }

    @Test
    void logsOffStartsWithoutAspects() {
        // Both stacks must still start cleanly with export off. They simply have no aspect bean.
        new WebApplicationContextRunner().withConfiguration(configs).withPropertyValues("management.export.logs.enabled=false")
                .run(context -> assertThat(context).hasNotFailed().doesNotHaveBean("genericServletControllerAspect"));
        new ReactiveWebApplicationContextRunner().withConfiguration(configs).withPropertyValues("management.export.logs.enabled=false")
                .run(context -> assertThat(context).hasNotFailed().doesNotHaveBean("genericReactiveControllerAspect"));
    }

    @RestController
    static class Plain {
        @GetMapping("/login")
        public String login(String user, String password) {
            return "ok";
        }
    }

    @RemoteApiController
    static class Api {
        @PostMapping("/api")
        public Mono<String> call(String token) {
            return Mono.just("done " + token);
        }
    }
}
