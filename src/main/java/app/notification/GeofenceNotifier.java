/*
 * Builds and posts one high-importance notification per location, whose tap opens the camera
 * screen for that location.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.ui.CameraActivity;

/**
 * Tells the user they have reached a location; tapping opens the camera with its spots.
 */
public class GeofenceNotifier {

    private final Context context;

    public GeofenceNotifier(Context context) {
        this.context = context;
    }

    public void showNotification(ObtaNorLocation location) {
        // CameraActivity reads the location under "Location" and offers its spots
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("Location", location);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The location id's hash is both the request code and the notification id. A second notice
        // for the same location therefore replaces the first, and FLAG_UPDATE_CURRENT puts the new
        // extras into the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, location.getId().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = context.getString(R.string.notification);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; earlier versions post without one and the channel id
        // is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }

        // The title is the location name, and auto-cancel removes the notice once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(location.getName())
                .setContentText(context.getString(R.string.near_selfie_spot, location.getName()))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(location.getId().hashCode(), builder.build());
    }
}
