/*
 * Builds the restart endpoint when Spring Integration's IntegrationMBeanExporter class is on the
 * classpath, handing it the exporter bean if the context has one. The sibling configuration
 * conditions on the same class being absent, so exactly one of the two can apply.
 */
package org.zenritec.actuate.autoconfigure.context;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnAvailableEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.integration.monitor.IntegrationMBeanExporter;
import org.zenritec.actuate.context.ApplicationRestartEndpoint;

/**
 * Configuration to create a {@link ApplicationRestartEndpoint} bean if Spring Integration
 * is present.
 */
@SpringBootConfiguration
@ConditionalOnClass(IntegrationMBeanExporter.class)
class RestartEndpointWithIntegrationConfiguration {

	/**
	 * Optional, because the class may be present without any exporter bean being defined; in that
	 * case the field stays null.
	 */
	@Autowired(required = false)
	private IntegrationMBeanExporter exporter;

	@Bean
	@ConditionalOnMissingBean
	@ConditionalOnAvailableEndpoint
	protected ApplicationRestartEndpoint restartEndpoint() {
		ApplicationRestartEndpoint endpoint = new ApplicationRestartEndpoint();
		// With no exporter the endpoint is still created, just without one.
		if (this.exporter != null) {
			endpoint.setIntegrationMBeanExporter(this.exporter);
		}
		return endpoint;
	}

}
