/*
 * Builds the AutoConfigurations a Spring Boot test runs with, but first fails through AssertJ
 * unless spring.factories lists every given class under EnableAutoConfiguration.
 */
package org.zenritec.test;

import static org.assertj.core.api.Assertions.assertThat;

import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.core.io.support.SpringFactoriesLoader;

/** The auto-configurations a test loads, each checked to be listed in spring.factories. */
public final class AutoConfigs {

    private AutoConfigs() {
    }

    public static AutoConfigurations of(Class<?>... classes) {
        // Entries from every spring.factories the class loader finds count, and Class.getName
        // gives a nested class its $ form, so nested configurations must be listed that way.
        assertThat(SpringFactoriesLoader.loadFactoryNames(EnableAutoConfiguration.class, AutoConfigs.class.getClassLoader()))
                .contains(java.util.Arrays.stream(classes).map(Class::getName).toArray(String[]::new));
        return AutoConfigurations.of(classes);
    }
}
