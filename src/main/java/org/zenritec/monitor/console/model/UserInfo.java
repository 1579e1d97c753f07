/*
 * Holds the console user's name, password and salt together with the token issued to that user,
 * each setter returning this for chaining.
 */
package org.zenritec.monitor.console.model;

/** The console user and the token a browser holds once that user has logged in. */
public class UserInfo {

    private String username;
    private String password;
    private String salt;
    /**
     * When null, AbstractApplicationController answers every request; when set, a request's token
     * cookie must equal it.
     */
    private String usernameToken;

    public String getUsername() {
        return username;
    }

    public UserInfo setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public UserInfo setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getSalt() {
        return salt;
    }

    public UserInfo setSalt(String salt) {
        this.salt = salt;
        return this;
    }

    public String getUsernameToken() {
        return usernameToken;
    }

    public UserInfo setUsernameToken(String usernameToken) {
        this.usernameToken = usernameToken;
        return this;
    }
}
