/*
 * Registers a plain restart endpoint when IntegrationMBeanExporter is not on the classpath. The
 * class is named by string, so evaluating the condition does not require the class to load.
 */
package org.zenritec.actuate.autoconfigure.context;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnAvailableEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.context.ApplicationRestartEndpoint;

@SpringBootConfiguration
@ConditionalOnMissingClass("org.springframework.integration.monitor.IntegrationMBeanExporter")
class RestartEndpointWithoutIntegrationConfiguration {

	@Bean
	@ConditionalOnMissingBean
	@ConditionalOnAvailableEndpoint
	protected ApplicationRestartEndpoint restartEndpointWithoutIntegration() {
		// The missing-bean check is by type, so this is skipped when any restart endpoint bean
		// already exists.
		return new ApplicationRestartEndpoint();
	}

}
