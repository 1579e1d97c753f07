package org.zenritec.sentinel.base.model;

/** Marks the Sentinel base module; the monitor configuration needs it on the class path. */
public class SentinelRule {
}
