package org.zenritec.actuate.bootstrap.rule.config;

import org.zenritec.actuate.bootstrap.rule.AppRuleEndpoint;
import org.zenritec.core.bootstrap.rule.AppRuleContextRefresher;

/** The rule context refresher and the rule endpoint over it. */
public class AppRuleAutoConfigurer {

    protected AppRuleContextRefresher ruleContextRefresher() {
        return new AppRuleContextRefresher();
    }

    protected AppRuleEndpoint ruleEndpoint(AppRuleContextRefresher ruleContextRefresher) {
        return new AppRuleEndpoint(ruleContextRefresher);
    }
}
