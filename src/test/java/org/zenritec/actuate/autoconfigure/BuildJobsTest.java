/*
 * Starts a context from the application auto-configuration and those of the jar dependency and
 * startup endpoints, then checks what each endpoint reports.
 */
package org.zenritec.actuate.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.zenritec.actuate.autoconfigure.jar.MavenJarDepsEndpointAutoConfiguration;
import org.zenritec.actuate.autoconfigure.startup.AppStartupEndpointAutoConfiguration;
import org.zenritec.actuate.jar.maven.MavenJarDepsEndpoint;
import org.zenritec.actuate.startup.AppStartupEndpoint;
import org.zenritec.autoconfigure.application.ApplicationAutoConfiguration;
import org.zenritec.test.AutoConfigs;

class BuildJobsTest {

    /**
     * Both tests share this runner, and each run builds a new context from these three
     * auto-configurations.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner().withConfiguration(AutoConfigs.of(
            ApplicationAutoConfiguration.class, MavenJarDepsEndpointAutoConfiguration.class,
            AppStartupEndpointAutoConfiguration.class));

    @Test
    void jarDepsEndpointListsClassPathArtifacts() {
        // Entries read as artifactId:version, so the spring-boot jar on the test class path must
        // appear with its version.
        runner.run(context -> assertThat(context.getBean(MavenJarDepsEndpoint.class).dependencies())
                .contains("spring-boot:2.2.13.RELEASE"));
    }

    @Test
    void startupEndpointReportsThisStartsTimings() {
        // millisSinceJvmStart is a map keyed by event name; ContextRefreshedEvent being in it
        // shows that the endpoint recorded this context's refresh.
        runner.run(context -> assertThat(context.getBean(AppStartupEndpoint.class).startup().get("millisSinceJvmStart"))
                .asInstanceOf(org.assertj.core.api.InstanceOfAssertFactories.MAP).containsKey("ContextRefreshedEvent"));
    }
}
