/*
 * Serves the jardeps actuator endpoint, whose single read operation passes this class's class
 * loader to DependencyAnalyzer and returns the resulting list unchanged.
 */
package org.zenritec.actuate.jar.maven;

import java.io.IOException;
import java.util.List;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.zenritec.commons.jar.maven.DependencyAnalyzer;

/** Lists the Maven artifacts on the class path. */
@Endpoint(id = "jardeps")
public class MavenJarDepsEndpoint {

    @ReadOperation
    public List<String> dependencies() throws IOException {
        // An IOException from the analysis is not caught here and propagates to the caller.
        return DependencyAnalyzer.analyze(getClass().getClassLoader());
    }
}
