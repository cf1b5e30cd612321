/*
 * Works out, once and at construction, whether it is day or night at a coordinate, and which
 * sunrise and sunset lie around the present moment. It does this with the sunrise-sunset
 * calculator over up to three consecutive dates. The getters only return the stored results, so an
 * instance describes the moment it was built and a fresh one is needed later.
 */
package uk.co.obtanor.guide.source.sunlight.luckycat;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;
import java.util.TimeZone;

import uk.co.obtanor.guide.model.SunPosition;

public class LuckyCatSunPosition implements SunPosition {

    private final TimeZone mTimeZone;

    private Calendar mSunrise;

    private Calendar mSunset;

    private boolean mIsDaytime;

    public LuckyCatSunPosition(double latitude, double longitude, String timezoneId) {
        mTimeZone = TimeZone.getTimeZone(timezoneId);

        Location location = new Location(latitude, longitude);

        SunriseSunsetCalculator calculator
                = new SunriseSunsetCalculator(location, timezoneId);

        // The date walks from yesterday through tomorrow, so that the next event after now is
        // found even late in the evening. Comparisons below are between instants, so this
        // calendar's default zone and currentTime's zone can differ.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 2);
        calendar.add(Calendar.DATE, -1);

        Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));

        // Three iterations: yesterday, today and tomorrow
        for (int i = 0; i <= 2; i++) {
            Calendar sunrise = calculator.getOfficialSunriseCalendarForDate(calendar);
            Calendar sunset = calculator.getOfficialSunsetCalendarForDate(calendar);

            // Example: sunrise 06:00, sunset 20:00, now 22:00. Yesterday and today only record
            // past events. Tomorrow's future sunrise then ends the loop, leaving mSunrise as
            // tomorrow's, mSunset as today's, and night. At 14:00 instead, today's future sunset
            // ends it as day, with today's sunrise.
            if (sunrise.before(currentTime)) {
                mSunrise = sunrise;
            }

            if (sunset.before(currentTime)) {
                mSunset = sunset;
            }

            // Tested before the sunset: a future sunrise means the sun has not risen yet, so it is
            // night. If no date breaks the loop, mIsDaytime keeps its default of false.
            if (sunrise.after(currentTime)) {
                mSunrise = sunrise;
                mIsDaytime = false;
                break;
            }

            // Reached only after this date's sunrise has passed, so a future sunset means it is
            // currently daytime.
            if (sunset.after(currentTime)) {
                mSunset = sunset;
                mIsDaytime = true;
                break;
            }

            calendar.add(Calendar.DATE, 1);
        }
    }

    @Override
    public boolean isDaytime() {
        return mIsDaytime;
    }

    @Override
    public Calendar getSunrise() {
        return mSunrise;
    }

    @Override
    public Calendar getSunset() {
        return mSunset;
    }

    @Override
    public TimeZone getTimeZone() {
        return mTimeZone;
    }
}
