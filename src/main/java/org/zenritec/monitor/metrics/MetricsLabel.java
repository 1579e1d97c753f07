/*
 * An immutable tag name and value; the private constructor leaves of as the only way to build one.
 */
package org.zenritec.monitor.metrics;

/** A name and value that tags meters. */
public final class MetricsLabel {

    private final String name;
    private final String value;

    private MetricsLabel(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static MetricsLabel of(String name, String value) {
        return new MetricsLabel(name, value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
