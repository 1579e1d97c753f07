package org.zenritec.actuate.autoconfigure.tracing;

/**
 * Sentry settings, bound under management.export.sentry. Without a DSN, the team, project and
 * client key are looked up, or created, through the Sentry web API at host.
 */
public class SentryProperties {

    private String dsn;

    /** The team; empty means the application's group. */
    private String team;

    /** The Sentry server, e.g. http://127.0.0.1:9000. */
    private String host;

    private String organization;

    /** A Sentry API token, sent as a bearer token. */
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
