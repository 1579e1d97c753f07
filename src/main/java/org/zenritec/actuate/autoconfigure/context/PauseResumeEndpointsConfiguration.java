/*
 * Exposes the pause and resume endpoints as beans of their own, taken from the restart endpoint
 * bean. Each is registered only when a restart endpoint bean exists, when no bean of its own type
 * is defined, and when that endpoint is available (enabled and exposed).
 */
package org.zenritec.actuate.autoconfigure.context;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnAvailableEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.context.ApplicationRestartEndpoint;

/**
 * Configuration for pause and resume endpoints.
 */
@SpringBootConfiguration
class PauseResumeEndpointsConfiguration {

	@Bean
	@ConditionalOnBean(ApplicationRestartEndpoint.class)
	@ConditionalOnMissingBean
	@ConditionalOnAvailableEndpoint
	protected ApplicationRestartEndpoint.PauseEndpoint pauseEndpoint(
        ApplicationRestartEndpoint restartEndpoint) {
		// Returns the instance held by the restart endpoint rather than constructing one, so both
		// stay tied to that restart endpoint.
		return restartEndpoint.getPauseEndpoint();
	}

	@Bean
	@ConditionalOnBean(ApplicationRestartEndpoint.class)
	@ConditionalOnMissingBean
	@ConditionalOnAvailableEndpoint
	protected ApplicationRestartEndpoint.ResumeEndpoint resumeEndpoint(
        ApplicationRestartEndpoint restartEndpoint) {
		return restartEndpoint.getResumeEndpoint();
	}

}
