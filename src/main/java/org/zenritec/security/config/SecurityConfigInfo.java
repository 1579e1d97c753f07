package org.zenritec.security.config;

/**
 * Marks that the security module is present. It ships only in the library's jar with classifier
 * {@code security}: with it and Spring Security the actuator gets the Spring Security chains,
 * without it the simple filters.
 */
public class SecurityConfigInfo {
}
