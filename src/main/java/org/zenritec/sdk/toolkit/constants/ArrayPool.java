/*
 * Shares one zero-length String array, e.g. as the argument to toArray.
 */
package org.zenritec.sdk.toolkit.constants;

public interface ArrayPool {

    String[] EMPTY_STRING_ARRAY = new String[0];
}
