/*
 * For each @ConfigurationProperties bean in the context, destroys and initializes the same
 * instance again through the autowire-capable bean factory, so the bean post-processors, including
 * the properties binding, run against the environment as it now stands. A failure on one bean is
 * recorded and the others still go on.
 */
package org.zenritec.core.context.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.context.properties.ConfigurationPropertiesBean;
import org.springframework.context.ApplicationContext;

/**
 * Binds the application's {@code @ConfigurationProperties} beans again to the current environment,
 * keeping the errors of the last rebind by bean name.
 */
public class AppConfigurationPropertiesRebinder {

    private final ApplicationContext applicationContext;
    private final Map<String, Exception> errors = new ConcurrentHashMap<>();

    public AppConfigurationPropertiesRebinder(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public synchronized void rebind() {
        // Cleared first so the map holds only this pass's failures; a bean that failed before and
        // now binds drops out.
        errors.clear();
        AutowireCapableBeanFactory beanFactory = applicationContext.getAutowireCapableBeanFactory();
        ConfigurationPropertiesBean.getAll(applicationContext).forEach((name, propertiesBean) -> {
            try {
                // The instance is not replaced, so objects already holding it see the rebound
                // values.
                beanFactory.destroyBean(propertiesBean.getInstance());
                beanFactory.initializeBean(propertiesBean.getInstance(), name);
            } catch (RuntimeException e) {
                // Only runtime exceptions can come out of these calls; each is kept under the
                // bean's name.
                errors.put(name, e);
            }
        });
    }

    public Map<String, Exception> getErrors() {
        // The live concurrent map, which the next rebind clears.
        return errors;
    }
}
