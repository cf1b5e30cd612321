/*
 * Firebase messaging service that turns each received notification payload into both an in-app
 * message and a system notification. showNotification broadcasts the title and body locally with
 * the "custom-event-name" action; a started BaseActivity shows this as a dialog. It also posts a
 * notification that opens MainActivity with the same extras when tapped. Token refreshes are only
 * logged.
 */
package uk.co.obtanor.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import uk.co.obtanor.R;

public class Messaging extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        Log.d("Vision", "From: " + remoteMessage.getFrom());
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d("Vision", "Refreshed token");

    }

    private void showNotification(String title, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        // The same intent serves as the local broadcast and, once wrapped below, as the tap
        // action. CLEAR_TOP only takes effect on the activity launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title", title);

        intent.putExtra("message", message);

        intent.setAction("custom-event-name");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so a tap
        // carries the newest title and message.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        final String channelId = getString(R.string.notification);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist from Android O on, and there a notification posted to a
        // channel that was never created is not shown. Older versions skip this block and use the
        // builder's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);

            channel.enableVibration(true);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            channel.canShowBadge();
            channel.setSound(RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id of 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
