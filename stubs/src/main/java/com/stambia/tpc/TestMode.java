package com.stambia.tpc;

/**
 * Stand-in for the host's test of a property: its value equals, contains, or the property only exists.
 */
public enum TestMode {
    EQUALS, CONTAINS, EXISTS
}
