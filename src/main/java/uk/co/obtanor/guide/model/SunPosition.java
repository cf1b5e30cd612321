/*
 * Sunrise and sunset times in a time zone, plus whether it is currently daytime.
 */
package uk.co.obtanor.guide.model;

import java.util.Calendar;
import java.util.TimeZone;

public interface SunPosition {
    Calendar getSunrise();
    Calendar getSunset();

    TimeZone getTimeZone();

    boolean isDaytime();
}
