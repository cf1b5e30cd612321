/*
 * Drives five background or framework-facing parts of the app under Robolectric and checks one
 * visible result for each. Each test first prepares the app through AppHarness. The results are a
 * notification plus a dialog from a push message, a content-resolver stream equal to an expansion
 * image on disk, analytics hits logged under the "GAv4" tag, a map fragment in the debug map, and
 * a started downloader service. The analytics test swaps the AsyncTask executor, which is why an
 * after-method restores it.
 */
package uk.co.obtanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import uk.co.obtanor.guide.source.expansionfile.play.PlayExpansionFileDownloaderAlarmReceiver;
import uk.co.obtanor.guide.source.expansionfile.play.PlayExpansionFileDownloaderService;
import uk.co.obtanor.ui.MainActivity;
import uk.co.obtanor.ui.Messaging;
import uk.co.obtanor.ui.debug.GeofenceMapActivity;

/** Push messages, expansion images, analytics, the debug map and the download alarm. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServicesTest {

    @After
    public void restoreAsyncTasks() {
        // Undoes the overrideExecutor call made in the analytics test, so later tests in the same
        // run get normal AsyncTask execution instead of work collected into a list that nothing
        // runs.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void aPushMessageIsNotifiedAndShownAsADialogInTheStartedActivity() throws Exception {
        Application app = AppHarness.prepare(true, AppHarness.ALL_PERMISSIONS);
        // The activity is started before the message arrives, so the dialog the test looks for has
        // a running activity to appear in.
        Robolectric.buildActivity(MainActivity.class).setup();
        Bundle message = new Bundle();
        message.putString("from", "sender");
        // "gcm.n.e" set to "1" is the marker the Firebase messaging library checks before treating
        // the gcm.n.* keys as a notification payload. Without it, getNotification() on the
        // RemoteMessage would have no title or body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New guide");
        message.putString("gcm.n.body", "Castle Hill is here");

        // The service is only created, not started; onMessageReceived is called on it directly, in
        // the way the Firebase library would deliver a message.
        Robolectric.buildService(Messaging.class).create().get().onMessageReceived(new RemoteMessage(message));
        AppHarness.idle(100);
        // get(0) expects the pushed message to produce the first notification posted since the app
        // was prepared.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("New guide", shadowOf(notification).getContentTitle().toString());
        // android.R.id.message is the framework id of the message text inside an AlertDialog's
        // layout.
        TextView dialogMessage = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Castle Hill is here", dialogMessage.getText().toString());
    }

    @Test
    public void expansionImagesAreServedAsContent() throws Exception {
        Application app = AppHarness.prepare(true, AppHarness.ALL_PERMISSIONS);
        // The first guide's cover URL is opened through the ContentResolver, so the test passes
        // only if that URI resolves to a stream.
        Uri cover = Uri.parse(AppHarness.guides().get(0).getCoverImageUrl());

        try (InputStream image = app.getContentResolver().openInputStream(cover)) {
            // Comparing full byte arrays catches both a truncated stream and different content.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/expansion/Covers/Images/harbour.png")), image.readAllBytes());
        }
    }

    @Test
    public void screenViewsAndEventsGoThroughTheAnalyticsTracker() throws Exception {
        final List<Runnable> hits = new ArrayList<>();
        // From here on, each AsyncTask's background work is stored in hits instead of run, so
        // hits.size() counts the analytics work queued by each user action.
        ShadowPausedAsyncTask.overrideExecutor(hits::add);
        MainActivity main = AppHarness.browser();
        // The browser may already have queued hits while opening, so the checks below count
        // relative to this baseline.
        int shown = hits.size();

        AppHarness.click(main, R.id.guide_browser_search);
        // Opening search is expected to queue exactly one hit.
        assertEquals(shown + 1, hits.size());
        main.onBackPressed();
        AppHarness.idle(1000);
        AppHarness.view(main, R.id.guide_browser_selection).findViewById(R.id.guide_button).performClick();
        AppHarness.idle(1000);
        // the guide view event and the location list's screen view
        assertEquals(shown + 3, hits.size());
        // each hit asks for the advertising id in the background, then goes to the tracker
        Thread background = new Thread(() -> hits.forEach(Runnable::run));
        // join blocks until every stored task has finished; only then does idling the main looper
        // deliver anything those tasks posted back.
        background.start();
        background.join();
        AppHarness.idle(100);
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("GAv4");
        // The substrings are Measurement Protocol parameters: ea is the event action, ec the
        // category, el the label, t the hit type, and cd below is the screen name.
        assertTrue(sent.stream().anyMatch(hit -> hit.msg.contains("ea=View, ec=Guide, el=1, t=event")));
        assertTrue(sent.stream().anyMatch(hit -> hit.msg.contains("cd=LocationList") && hit.msg.contains("t=screenview")));
    }

    @Test
    public void theDebugMapShowsAMapOfTheGeofences() throws Exception {
        AppHarness.prepare(true, AppHarness.ALL_PERMISSIONS);
        GeofenceMapActivity map = Robolectric.buildActivity(GeofenceMapActivity.class).setup().pause().get();

        // Only the fragment's type is checked, so the test holds even though no map tiles load.
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
    }

    @Test
    public void aDownloadAlarmIsHandedToTheDownloaderServiceWhileTheFileIsMissing() throws Exception {
        // false, as in StartTest's missing-file case, prepares the app without the expansion file
        // that SampleExpansionFile.install() adds further down.
        Application app = AppHarness.prepare(false, AppHarness.ALL_PERMISSIONS);
        // Services may already have started while the app was prepared; clearing them leaves only
        // the receiver's start to be read below.
        shadowOf(app).clearStartedServices();
        new PlayExpansionFileDownloaderAlarmReceiver().onReceive(app, new Intent());
        // getNextStartedService removes the intent it returns, so the check at the end sees only
        // starts made after this point.
        assertEquals(PlayExpansionFileDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        SampleExpansionFile.install();
        new PlayExpansionFileDownloaderAlarmReceiver().onReceive(app, new Intent());
        // null means the receiver started nothing once a main expansion file is present.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
