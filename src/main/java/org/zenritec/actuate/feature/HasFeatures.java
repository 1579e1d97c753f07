/*
 * Built only through the static factory, since the constructor is private; the factory wraps the
 * given classes in a fixed-size list backed by the varargs array.
 */
package org.zenritec.actuate.feature;

import java.util.Arrays;
import java.util.List;

/** The abstractions (feature types) a configuration brings. */
public class HasFeatures {

    private final List<Class<?>> abstractFeatures;

    private HasFeatures(List<Class<?>> abstractFeatures) {
        this.abstractFeatures = abstractFeatures;
    }

    public static HasFeatures abstractFeatures(Class<?>... abstractFeatures) {
        return new HasFeatures(Arrays.asList(abstractFeatures));
    }
}
