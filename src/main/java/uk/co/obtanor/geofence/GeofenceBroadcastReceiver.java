package uk.co.obtanor.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands geofence broadcasts (enable, disable, zone changed, location reached, boot) to the
 * monitoring service.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceMonitorIntentService.enqueueWork(context, intent);
    }
}
