package org.zenritec.core.bootstrap.rule;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the application's rules, by name; the rule context is refreshed, and its version
 * raised, each time the rules change.
 */
public class AppRuleContextRefresher {

    private volatile Map<String, String> rules = Collections.emptyMap();
    private volatile long version;

    public Map<String, String> getRules() {
        return rules;
    }

    public long getVersion() {
        return version;
    }

    /** @return whether the rules changed */
    public synchronized boolean refresh(Map<String, String> newRules) {
        if (rules.equals(newRules)) {
            return false;
        }
        rules = Collections.unmodifiableMap(new LinkedHashMap<>(newRules));
        version++;
        return true;
    }
}
