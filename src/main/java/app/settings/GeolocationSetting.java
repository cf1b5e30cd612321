/*
 * Contract for a geolocation setting that can be switched on, switched off and queried.
 */
package app.settings;

public interface GeolocationSetting {
    void enable();
    boolean isEnabled();
    void disable();
}
