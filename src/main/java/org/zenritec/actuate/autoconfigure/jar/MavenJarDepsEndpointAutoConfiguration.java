/*
 * Registers a MavenJarDepsEndpoint bean only when the DependencyAnalyzer class is on the classpath
 * and the endpoint is enabled. The class is named as a string, so this configuration still loads
 * when it is absent. Any endpoint bean of the same type the application defines replaces this one.
 */
package org.zenritec.actuate.autoconfigure.jar;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnEnabledEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.jar.maven.MavenJarDepsEndpoint;

@SpringBootConfiguration
@ConditionalOnClass(
        name = {"org.zenritec.commons.jar.maven.DependencyAnalyzer"}
)
@ConditionalOnEnabledEndpoint(
        endpoint = MavenJarDepsEndpoint.class
)
public class MavenJarDepsEndpointAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    protected MavenJarDepsEndpoint jarDependenciesEndpoint() {
        return new MavenJarDepsEndpoint();
    }
}
