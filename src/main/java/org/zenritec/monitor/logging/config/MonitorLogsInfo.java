package org.zenritec.monitor.logging.config;

/**
 * Settings of the application's logs, bound under management.export.logs: whether the logging
 * configuration is on, and whether the values of the sensitive (baned) keys are masked.
 */
public class MonitorLogsInfo {

    private boolean enabled = true;
    private boolean enableMask;
    private final Sensitive sensitive = new Sensitive();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnableMask() {
        return enableMask;
    }

    public void setEnableMask(boolean enableMask) {
        this.enableMask = enableMask;
    }

    public Sensitive getSensitive() {
        return sensitive;
    }

    public static class Sensitive {

        /** The keys whose values are masked, comma-separated. */
        private String banedKeys;

        public String getBanedKeys() {
            return banedKeys;
        }

        public void setBanedKeys(String banedKeys) {
            this.banedKeys = banedKeys;
        }
    }
}
