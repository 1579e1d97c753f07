/*
 * A mutable bean with a getter and a setter for each of its five settings, filled by property
 * binding. No field has a default value, so any setting left unset reads as null.
 */
package org.zenritec.actuate.autoconfigure.tracing;

/** Sentry settings (management.export.sentry); without a DSN, one is made through the web API at host. */
public class SentryProperties {

    private String dsn;
    private String team;
    private String host;
    private String organization;
    private String authToken;

    public String getDsn() {
        return dsn;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
