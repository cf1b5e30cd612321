/*
 * Sends explicit broadcasts to GeofenceBroadcastReceiver to switch geofencing on or off; the two
 * methods differ only in their action string.
 */
package uk.co.obtanor.ui.permission;

import android.content.Context;
import android.content.Intent;

import uk.co.obtanor.geofence.GeofenceBroadcastReceiver;

public class GeofenceBroadcaster {
    public static void sendEnableBroadcast(Context context) {
        // Naming the receiver class makes the intent explicit, so only that receiver in this app
        // gets it.
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        intent.setAction("uk.co.obtanor.location.ENABLE");
        context.sendBroadcast(intent);
    }

    public static void sendDisableBroadcast(Context context) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        intent.setAction("uk.co.obtanor.location.DISABLE");
        context.sendBroadcast(intent);
    }
}
