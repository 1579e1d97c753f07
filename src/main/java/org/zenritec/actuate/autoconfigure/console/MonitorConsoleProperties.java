/*
 * Overrides setName to return this subtype, so the factory method can set the name and return the
 * result in one chain.
 */
package org.zenritec.actuate.autoconfigure.console;

import org.zenritec.monitor.console.config.MonitorConsoleInfo;

public class MonitorConsoleProperties extends MonitorConsoleInfo {

    @Override
    public MonitorConsoleProperties setName(String name) {
        super.setName(name);
        return this;
    }
}
