/*
 * Computes a sun position from latitude, longitude and a time zone id; implementations must be
 * Parcelable.
 */
package j.a.a.e.remote.solar;

import android.os.Parcelable;

import uk.co.obtanor.guide.model.SunPosition;

public interface SunCalculator extends Parcelable {

    SunPosition calculate(double latitude, double longitude, String timeZoneId);
}
