/*
 * Default values grouped by subsystem, held as strings.
 */
package org.zenritec.commons.constants;

public interface Constants {

    interface Spring {
        /**
         * Kept as a string, in the same form as a property value.
         */
        String DEFAULT_SERVER_PORT = "8080";
    }
}
