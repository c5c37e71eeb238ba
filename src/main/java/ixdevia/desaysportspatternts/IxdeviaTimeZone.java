/*
 * Holds the default zone's raw UTC offset in seconds, read once at class load.
 */
package ixdevia.desaysportspatternts;

import java.util.TimeZone;

public class IxdeviaTimeZone {
    public static long TimeZoneOffset = TimeZone.getDefault().getRawOffset() / 1000;
}
