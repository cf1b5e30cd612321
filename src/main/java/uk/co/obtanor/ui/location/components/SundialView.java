/*
 * Shows a pack's sunrise and sunset times, plus a day or night word, as one line of text built
 * from the sundial string resource.
 */
package uk.co.obtanor.ui.location.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.SunPosition;

/**
 * The pack's sunrise and sunset, in the pack's time zone, and whether it is day there now.
 */
public class SundialView extends AppCompatTextView {

    public SundialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSunPosition(SunPosition sunPosition) {
        // A new formatter on each call, since the time zone set below is state held by the
        // formatter.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Times are shown in the pack's own zone, not the device's; the same sunrise instant reads
        // differently for a user whose device is set to another zone.
        format.setTimeZone(sunPosition.getTimeZone());
        setText(getContext().getString(R.string.sundial,
                format.format(sunPosition.getSunrise().getTime()),
                format.format(sunPosition.getSunset().getTime()),
                getContext().getString(sunPosition.isDaytime() ? R.string.daytime : R.string.nighttime)));
    }
}
