package org.zenritec.monitor.console.config;

/**
 * Settings of the monitor console, bound under management.console: whether it is on, its name,
 * and the user that may log in to it (with the salt of that user's token).
 */
public class MonitorConsoleInfo {

    private boolean enabled;
    private String name;
    private String username;
    private String password;
    private String salt;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public MonitorConsoleInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }
}
