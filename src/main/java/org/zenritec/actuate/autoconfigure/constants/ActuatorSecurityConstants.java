/*
 * Declares a single shared int constant, ACTUATOR_FILTER_ORDER, which is implicitly public, static
 * and final.
 */
package org.zenritec.actuate.autoconfigure.constants;

public interface ActuatorSecurityConstants {

    int ACTUATOR_FILTER_ORDER = -9287;
}
