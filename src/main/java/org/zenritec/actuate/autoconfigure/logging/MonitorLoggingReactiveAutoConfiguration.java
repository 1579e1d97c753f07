/*
 * For reactive web applications with the SkyWalking tracer and AspectJ on the classpath, registers
 * a controller logging aspect whenever log export is not switched off. The nested configuration
 * adds a second aspect for remote API controllers when RemoteApiController is also present. Both
 * aspects receive the bound MonitorLogsProperties at construction.
 */
package org.zenritec.actuate.autoconfigure.logging;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.zenritec.monitor.logging.aop.reactive.GenericApiReactiveControllerAspect;
import org.zenritec.monitor.logging.aop.reactive.GenericReactiveControllerAspect;

/**
 * @see org.apache.skywalking.apm.toolkit.opentracing.SkywalkingTracer
 **/
@SpringBootConfiguration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.REACTIVE)
@ConditionalOnClass(name = {
        "org.apache.skywalking.apm.toolkit.opentracing.SkywalkingTracer",
        "org.aspectj.lang.annotation.Pointcut"
})
@ConditionalOnProperty(name = {"management.export.logs.enabled"}, havingValue = "true", matchIfMissing = true)
public class MonitorLoggingReactiveAutoConfiguration {

    private MonitorLogsProperties monitorLogsProperties;

    // MonitorLoggingAutoConfiguration registers MonitorLogsProperties under the same switch.
    public MonitorLoggingReactiveAutoConfiguration(MonitorLogsProperties monitorLogsProperties) {
        this.monitorLogsProperties = monitorLogsProperties;
    }

    // The aspect is given the properties once at construction, so it reads them from that held
    // instance.
    @Bean
    protected GenericReactiveControllerAspect genericReactiveControllerAspect() {
        return new GenericReactiveControllerAspect(monitorLogsProperties);
    }

    // As a member class it is considered only after the outer class's conditions pass. It repeats
    // the reactive check and swaps the SkyWalking requirement for RemoteApiController, while
    // AspectJ is still required.
    @SpringBootConfiguration
    @ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.REACTIVE)
    @ConditionalOnClass(name = {
            "org.zenritec.core.web.remote.annotation.RemoteApiController",
            "org.aspectj.lang.annotation.Pointcut"
    })
    static class GenericApiControllerAspectConfiguration {

        private MonitorLogsProperties monitorLogsProperties;

        public GenericApiControllerAspectConfiguration(MonitorLogsProperties monitorLogsProperties) {
            this.monitorLogsProperties = monitorLogsProperties;
        }

        // With both aspects registered, a request to a remote API controller may be matched by
        // both aspects.
        @Bean
        protected GenericApiReactiveControllerAspect genericApiControllerAspect() {
            return new GenericApiReactiveControllerAspect(monitorLogsProperties);
        }
    }
}
