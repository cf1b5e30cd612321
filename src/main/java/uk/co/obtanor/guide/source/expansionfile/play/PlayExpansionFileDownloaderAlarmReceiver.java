/*
 * Forwards each received broadcast intent, together with the downloader service class, to c_2.a.
 * If the package manager cannot find that class, the error is logged and rethrown as an
 * IllegalStateException, so the receiver fails.
 */
package uk.co.obtanor.guide.source.expansionfile.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import c.b.a.d.a.a.c_2;

public class PlayExpansionFileDownloaderAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = PlayExpansionFileDownloaderAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            c_2.a(context, intent, PlayExpansionFileDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to find downloader service class");
            throw new IllegalStateException("Unable to find downloader service class");
        }
    }
}
