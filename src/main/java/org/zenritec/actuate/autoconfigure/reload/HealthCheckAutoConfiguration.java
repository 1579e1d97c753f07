/*
 * Declares an empty Boot configuration class that defines no beans and has no conditions.
 */
package org.zenritec.actuate.autoconfigure.reload;

import org.springframework.boot.SpringBootConfiguration;

@SpringBootConfiguration
public class HealthCheckAutoConfiguration {
}
