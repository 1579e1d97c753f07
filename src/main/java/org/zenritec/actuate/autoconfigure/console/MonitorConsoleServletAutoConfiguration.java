/*
 * Creates the console controllers for servlet web applications when the console is enabled. The UI
 * controller gets the servlet context path from the server properties. The application controller
 * gets one combined list of web, servlet and controller endpoints from the actuator's suppliers,
 * together with the shared Application, InstanceEventLog and UserInfo beans. Each controller backs
 * off if the context already defines one of its type.
 */
package org.zenritec.actuate.autoconfigure.console;

import java.util.List;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.endpoint.ExposableEndpoint;
import org.springframework.boot.actuate.endpoint.web.WebEndpointsSupplier;
import org.springframework.boot.actuate.endpoint.web.annotation.ControllerEndpointsSupplier;
import org.springframework.boot.actuate.endpoint.web.annotation.ServletEndpointsSupplier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.autoconfigure.console.condition.ConditionalOnMonitorConsoleEnabled;
import org.zenritec.monitor.console.event.InstanceEventLog;
import org.zenritec.monitor.console.model.Application;
import org.zenritec.monitor.console.model.UserInfo;
import org.zenritec.monitor.console.ui.ApplicationServletController;
import org.zenritec.monitor.console.ui.UiServletController;
import org.zenritec.sdk.toolkit.util.collection.CollUtil;

@SpringBootConfiguration
@ConditionalOnMonitorConsoleEnabled
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
public class MonitorConsoleServletAutoConfiguration {

    /**
     * Used only to read the servlet context path that is handed to the UI controller.
     */
    private final ServerProperties serverProperties;

    public MonitorConsoleServletAutoConfiguration(ServerProperties serverProperties) {
        this.serverProperties = serverProperties;
    }

    @Bean
    @ConditionalOnMissingBean
    protected UiServletController homeUiController(UserInfo userInfo){
        // The context path is read once, when the bean is created, and passed on as configured by
        // server.servlet.context-path.
        return new UiServletController(serverProperties
                .getServlet()
                .getContextPath(),
                userInfo
        );
    }
    
    @Bean
    @ConditionalOnMissingBean
    protected ApplicationServletController applicationController(
            WebEndpointsSupplier webEndpointsSupplier,
            ServletEndpointsSupplier servletEndpointsSupplier,
            ControllerEndpointsSupplier controllerEndpointsSupplier,
            Application application,
            InstanceEventLog instanceEventLog,
            UserInfo userInfo
    ) {
        // The suppliers are queried once, when the bean is created, in the order web, servlet,
        // then controller. addAll does not check for duplicates, so an endpoint returned by two
        // suppliers would appear twice.
        List<ExposableEndpoint<?>> allEndpoints = CollUtil.list();
        allEndpoints.addAll(webEndpointsSupplier.getEndpoints());
        allEndpoints.addAll(servletEndpointsSupplier.getEndpoints());
        allEndpoints.addAll(controllerEndpointsSupplier.getEndpoints());

        return new ApplicationServletController(allEndpoints,application,instanceEventLog,userInfo);
    }
}
