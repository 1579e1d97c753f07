/*
 * Builds the shared beans of the monitor console when the console is enabled: properties bound
 * from management.console and seeded with the application name, an InstanceEventLog, an
 * Application model and a UserInfo. The UserInfo bean takes the properties bean as a parameter, so
 * the properties are bound before the credentials are read. Each bean backs off when the context
 * already defines one of its type. The reactive and servlet console configurations take these
 * beans to build their controllers.
 */
package org.zenritec.actuate.autoconfigure.console;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.util.DigestUtils;
import org.zenritec.actuate.autoconfigure.console.condition.ConditionalOnMonitorConsoleEnabled;
import org.zenritec.autoconfigure.application.ApplicationInfoProperties;
import org.zenritec.monitor.console.event.InstanceEventLog;
import org.zenritec.monitor.console.model.Application;
import org.zenritec.monitor.console.model.UserInfo;

@SpringBootConfiguration
@ConditionalOnMonitorConsoleEnabled
public class MonitorConsoleAutoConfiguration {

    /**
     * Supplies the application name that is copied into both the console properties and the
     * Application model.
     */
    private ApplicationInfoProperties applicationInfoProperties;

    public MonitorConsoleAutoConfiguration(ApplicationInfoProperties applicationInfoProperties) {
        this.applicationInfoProperties = applicationInfoProperties;
    }

    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(prefix = "management.console",ignoreInvalidFields = true)
    protected MonitorConsoleProperties monitorConsoleProperties() {
        // The name is set before Spring binds management.console, so a bound name value replaces
        // it. ignoreInvalidFields lets a value that fails conversion be skipped instead of failing
        // startup.
        MonitorConsoleProperties properties = new MonitorConsoleProperties();
        return properties.setName(applicationInfoProperties.getName());
    }
    @Bean
    @ConditionalOnMissingBean
    protected InstanceEventLog instanceEventLog() {
        return new InstanceEventLog();
    }

    @Bean
    @ConditionalOnMissingBean
    protected Application application() {
        return new Application()
                .setName(applicationInfoProperties.getName());
    }

    @Bean
    @ConditionalOnMissingBean
    protected UserInfo userInfo(MonitorConsoleProperties monitorConsoleProperties) {
        String username = monitorConsoleProperties.getUsername();
        String password = monitorConsoleProperties.getPassword();
        String salt = monitorConsoleProperties.getSalt();
        UserInfo userInfo = new UserInfo()
                .setPassword(password)
                .setUsername(username)
                .setSalt(salt);
        // The token is computed only when a username is configured; otherwise the UserInfo has no
        // username token. Example: username "admin" and salt "s1" give the MD5 of "admins1" as 32
        // lowercase hex characters.
        if(monitorConsoleProperties.getUsername() != null) {
            String userNameToken = DigestUtils.md5DigestAsHex((username +  salt).getBytes());
            userInfo.setUsernameToken(userNameToken);
        }
        return userInfo;
    }

}
