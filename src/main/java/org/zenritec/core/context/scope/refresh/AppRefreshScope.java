/*
 * Implements the "refresh" bean scope and registers itself on the bean factory when run as a
 * factory post-processor. get keeps one instance per bean name until refreshAll clears the cache,
 * runs the destruction callbacks registered for those beans and asks the factory again for each
 * eager bean of the scope, so it is built at once instead of on first use. Build failures are
 * collected by bean name instead of thrown.
 */
package org.zenritec.core.context.scope.refresh;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.Scope;

/**
 * The "refresh" scope: its beans are kept until {@link #refreshAll()}, which drops them and builds
 * them anew, keeping the errors of that build by bean name.
 */
public class AppRefreshScope implements Scope, BeanFactoryPostProcessor {

    /**
     * A bean definition's scope must equal this for the factory to route it here and for
     * refreshAll to rebuild it.
     */
    public static final String NAME = "refresh";

    /**
     * Guarded by the scope's own lock, since LinkedHashMap is not thread safe.
     */
    private final Map<String, Object> cache = new LinkedHashMap<>();
    private final Map<String, Runnable> destructionCallbacks = new ConcurrentHashMap<>();
    private final Map<String, Exception> errors = new ConcurrentHashMap<>();
    /**
     * Null until postProcessBeanFactory runs; refreshAll needs it set.
     */
    private ConfigurableListableBeanFactory beanFactory;

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
        this.beanFactory = beanFactory;
        beanFactory.registerScope(NAME, this);
    }

    @Override
    public synchronized Object get(String name, ObjectFactory<?> objectFactory) {
        // Check and create happen under one lock, so two threads asking for the same bean get one
        // instance; the factory call runs while the lock is held.
        Object bean = cache.get(name);
        if (bean == null) {
            bean = objectFactory.getObject();
            cache.put(name, bean);
        }
        return bean;
    }

    @Override
    public synchronized Object remove(String name) {
        // The callback is dropped without running.
        destructionCallbacks.remove(name);
        return cache.remove(name);
    }

    @Override
    public void registerDestructionCallback(String name, Runnable callback) {
        // A second callback for the same name replaces the first.
        destructionCallbacks.put(name, callback);
    }

    @Override
    public Object resolveContextualObject(String key) {
        return null;
    }

    @Override
    public String getConversationId() {
        return NAME;
    }

    /** Destroys every bean of this scope, then builds the non-lazy ones anew. */
    public void refreshAll() {
        // Only the clearing holds the lock; after it, get builds new instances while the old
        // beans' callbacks may still be running.
        synchronized (this) {
            cache.clear();
        }
        // A callback that throws ends refreshAll here, before errors are cleared or any bean is
        // rebuilt.
        destructionCallbacks.values().forEach(Runnable::run);
        destructionCallbacks.clear();
        errors.clear();
        for (String name : beanFactory.getBeanDefinitionNames()) {
            BeanDefinition definition = beanFactory.getBeanDefinition(name);
            // Lazy beans of the scope are left to be built on first use.
            if (NAME.equals(definition.getScope()) && !definition.isLazyInit()) {
                try {
                    // Goes through get, which builds the bean and fills the cache again.
                    beanFactory.getBean(name);
                } catch (RuntimeException e) {
                    errors.put(name, e);
                }
            }
        }
    }

    public Map<String, Exception> getErrors() {
        return errors;
    }
}
