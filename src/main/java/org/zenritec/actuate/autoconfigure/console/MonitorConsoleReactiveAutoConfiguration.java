/*
 * Creates the console controllers for reactive web applications when the console is enabled. Both
 * controllers use the UserInfo bean from the shared console configuration. The application
 * controller also gets the Application and InstanceEventLog beans and one combined list of
 * actuator endpoints. Each controller backs off if the context already defines one of its type.
 */
package org.zenritec.actuate.autoconfigure.console;

import java.util.List;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.endpoint.ExposableEndpoint;
import org.springframework.boot.actuate.endpoint.web.WebEndpointsSupplier;
import org.springframework.boot.actuate.endpoint.web.annotation.ControllerEndpointsSupplier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.autoconfigure.console.condition.ConditionalOnMonitorConsoleEnabled;
import org.zenritec.monitor.console.event.InstanceEventLog;
import org.zenritec.monitor.console.model.Application;
import org.zenritec.monitor.console.model.UserInfo;
import org.zenritec.monitor.console.ui.ApplicationReactiveController;
import org.zenritec.monitor.console.ui.UiReactiveController;
import org.zenritec.sdk.toolkit.util.collection.CollUtil;

@SpringBootConfiguration
@ConditionalOnMonitorConsoleEnabled
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.REACTIVE)
public class MonitorConsoleReactiveAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    protected UiReactiveController homeUiController(UserInfo userInfo){
        // Passes an empty string where the servlet configuration passes the servlet context path.
        return new UiReactiveController("",userInfo);
    }
    
    @Bean
    @ConditionalOnMissingBean
    protected ApplicationReactiveController applicationController(
            WebEndpointsSupplier webEndpointsSupplier,
            ControllerEndpointsSupplier controllerEndpointsSupplier,
            Application application,
            InstanceEventLog instanceEventLog,
            UserInfo userInfo
    ) {
        // The list holds the web endpoints first, then the controller endpoints. Unlike the
        // servlet configuration, no servlet endpoint supplier is consulted. It is built once when
        // the bean is created.
        List<ExposableEndpoint<?>> allEndpoints = CollUtil.list();
        allEndpoints.addAll(webEndpointsSupplier.getEndpoints());
        allEndpoints.addAll(controllerEndpointsSupplier.getEndpoints());

        return new ApplicationReactiveController(allEndpoints,application,instanceEventLog,userInfo);
    }
}
