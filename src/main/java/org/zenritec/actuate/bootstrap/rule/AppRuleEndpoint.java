/*
 * Exposes the refresher's version and rules. A write copies the current rules, puts the named rule
 * in and hands the whole map to refresh. It then answers with the state read after the refresh,
 * plus whether the refresh happened.
 */
package org.zenritec.actuate.bootstrap.rule;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.boot.actuate.endpoint.annotation.WriteOperation;
import org.zenritec.core.bootstrap.rule.AppRuleContextRefresher;

/** Reads the rules, by name; writing one that changes them refreshes the rule context. */
@Endpoint(id = "rule")
public class AppRuleEndpoint {

    private final AppRuleContextRefresher ruleContextRefresher;

    public AppRuleEndpoint(AppRuleContextRefresher ruleContextRefresher) {
        this.ruleContextRefresher = ruleContextRefresher;
    }

    @ReadOperation
    public Map<String, Object> rules() {
        // LinkedHashMap keeps version ahead of rules in the answer.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("version", ruleContextRefresher.getVersion());
        result.put("rules", ruleContextRefresher.getRules());
        return result;
    }

    /** Adds the rule of that name, or replaces it. */
    @WriteOperation
    public Map<String, Object> write(String name, String rule) {
        // The copy keeps the put away from the map that getRules returned, and LinkedHashMap keeps
        // the rule order.
        Map<String, String> rules = new LinkedHashMap<>(ruleContextRefresher.getRules());
        rules.put(name, rule);
        boolean refreshed = ruleContextRefresher.refresh(rules);
        // Reading after the refresh means version and rules show the refresher's state whether or
        // not the write took effect.
        Map<String, Object> result = rules();
        result.put("refreshed", refreshed);
        return result;
    }
}
