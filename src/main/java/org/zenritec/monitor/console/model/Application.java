/*
 * Holds the application name the console shows; setName returns this so calls can be chained.
 */
package org.zenritec.monitor.console.model;

/** The application the console shows. */
public class Application {

    private String name;

    public String getName() {
        return name;
    }

    public Application setName(String name) {
        this.name = name;
        return this;
    }
}
