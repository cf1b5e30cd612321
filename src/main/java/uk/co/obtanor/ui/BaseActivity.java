/*
 * Base activity that, while started, shows a dialog for each local broadcast carrying a title and
 * a message. It clears the app's notifications when that dialog's button is pressed or the
 * activity stops. Messaging sends these broadcasts with the "custom-event-name" action that
 * onStart filters on.
 */
package uk.co.obtanor.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BaseActivity extends AppCompatActivity {

    /**
     * Reads the "title" and "message" extras that Messaging.showNotification puts on the broadcast
     * intent. An absent extra arrives as null.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            String title = intent.getStringExtra("title");

            showMessageDialog(title, message);
        }
    };

    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Pressing the button removes every notification this app has posted, including the one
        // that announced the same message.
        builder.setNegativeButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NotificationManager notificationManager =
                        (NotificationManager) getApplicationContext().
                                getSystemService(NOTIFICATION_SERVICE);

                notificationManager.cancelAll();
            }
        });
        builder.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so dialogs are only built while
        // the activity is visible. The filter string must match the action Messaging sets.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("custom-event-name"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

        // Leaving the screen also clears any notifications still showing, not just those dismissed
        // through a dialog.
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().
                        getSystemService(NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
    }
}
