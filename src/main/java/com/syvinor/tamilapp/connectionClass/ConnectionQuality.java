/*
 * Connection quality levels, listed in rising order from POOR to EXCELLENT, followed by UNKNOWN.
 */
package com.syvinor.tamilapp.connectionClass;

public enum ConnectionQuality {
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN
}
