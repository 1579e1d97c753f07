/*
 * Turns the rule refresher and rule endpoint factory methods inherited from AppRuleAutoConfigurer
 * into conditional beans when rules are enabled, and leaves the actual creation to the parent.
 */
package org.zenritec.actuate.autoconfigure.bootstrap.rule;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnEnabledEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.zenritec.actuate.bootstrap.rule.AppRuleEndpoint;
import org.zenritec.actuate.bootstrap.rule.config.AppRuleAutoConfigurer;
import org.zenritec.autoconfigure.bootstrap.condition.ConditionalOnRuleEnabled;
import org.zenritec.core.bootstrap.rule.AppRuleContextRefresher;

@SpringBootConfiguration
@ConditionalOnRuleEnabled
public class AppRuleAutoConfiguration extends AppRuleAutoConfigurer {

    /**
     * This method is overridden only to add bean annotations. A user-defined
     * AppRuleContextRefresher bean takes the place of this one.
     */
    @Override
    @Bean
    @ConditionalOnMissingBean
    protected AppRuleContextRefresher ruleContextRefresher() {
        return super.ruleContextRefresher();
    }

    /**
     * The endpoint receives whichever refresher bean the container holds. It is skipped when the
     * endpoint is disabled or an endpoint bean is already defined.
     */
    @Override
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnEnabledEndpoint(endpoint = AppRuleEndpoint.class)
    protected AppRuleEndpoint ruleEndpoint(AppRuleContextRefresher ruleContextRefresher) {
        return super.ruleEndpoint(ruleContextRefresher);
    }
}
