/*
 * A plain bean bound from spring.application. name, group and version stay null until bound, while
 * profiles is a fixed nested object whose active string starts empty.
 */
package org.zenritec.autoconfigure.application;

/**
 * The application's name, group and version, bound from spring.application.*, and its active
 * profiles.
 */
public class ApplicationInfoProperties {

    private String name;
    private String group;
    private String version;
    /**
     * The field is final with no setter, so binding fills this same Profiles object in place.
     */
    private final Profiles profiles = new Profiles();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Profiles getProfiles() {
        return profiles;
    }

    public static class Profiles {

        /** The active profiles, comma-joined; never null. */
        private String active = "";

        public String getActive() {
            return active;
        }

        public void setActive(String active) {
            this.active = active == null ? "" : active;
        }
    }
}
