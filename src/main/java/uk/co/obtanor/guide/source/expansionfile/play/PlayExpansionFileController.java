/*
 * Provides guide data from a downloaded expansion file, downloading it first when needed. The
 * constructor builds a guide source if the file is already present. getObserver() checks presence
 * again and, if the file is missing, gets a status code from c_2.a, creating the downloader client
 * when a download is needed. The inner hub holds state listeners. It starts the download when a
 * listener arrives after the client exists, stops it when the last listener leaves, and turns the
 * downloader's callbacks into progress, ready and error events. guideSource, downloaderClient and
 * downloadStarted are shared between the outer class and the hub.
 */
package uk.co.obtanor.guide.source.expansionfile.play;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import c.b.a.d.a.a.b_2;
import c.b.a.d.a.a.c_2;
import c.b.a.d.a.a.d_2;
import c.b.a.d.a.a.e_2;
import c.b.a.d.a.a.f_2;
import c.b.a.d.a.a.g_2;
import c.b.a.d.a.a.h_2;

import j.a.a.e.remote.solar.SunCalculator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.obtanor.guide.source.expansionfile.ExpansionFileController;
import uk.co.obtanor.guide.source.expansionfile.FileDownloadObserver;
import uk.co.obtanor.guide.source.expansionfile.GuideSource;
import uk.co.obtanor.guide.source.json.JsonGuideListParser;
import uk.co.obtanor.guide.source.json.JsonGuidePackParser;
import uk.co.obtanor.ui.MainActivity;

public class PlayExpansionFileController implements ExpansionFileController {

    private static final String LOG_TAG = PlayExpansionFileController.class.getSimpleName();

    private final ExpansionFileParams params;
    private final SunCalculator sunPositionProvider;
    private final Context context;
    private final DownloadObserverHub observer = new DownloadObserverHub();
    private h_2 downloaderClient;
    private boolean downloadStarted = false;
    private g_2 downloaderService;
    private GuideSource guideSource;

    public PlayExpansionFileController(Context context, SunCalculator sunPositionProvider) {
        // Keeps the application context so the controller does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
        params = new ExpansionFileParams();
        this.sunPositionProvider = sunPositionProvider;
        // A missing file leaves guideSource null. An unreadable one is deleted, and a
        // SecurityException, logged as missing permissions, is caught so construction still
        // succeeds.
        if (isFilePresent()) {
            try {
                guideSource = createGuideSource();
            } catch (IOException e) {
                deleteCorruptFile();
            } catch (SecurityException e) {
                Log.w(LOG_TAG, "User has not yet provided permissions");
            }
        }
    }

    private GuideSource createGuideSource() throws IOException {
        JsonGuideListParser guideParser = new JsonGuideListParser();
        JsonGuidePackParser packParser = new JsonGuidePackParser(sunPositionProvider);
        // Each call opens the file anew through PlayGuideSource, which throws IOException when the
        // file cannot be opened.
        return new PlayGuideSource(context, params.mainVersion, params.patchVersion, guideParser, packParser);
    }

    private void deleteCorruptFile() {
        Log.e(LOG_TAG, "A corrupt expansion file has been detected; the docs say don't ever delete the obb but what else can we do?");
        String externalFilesDir = e_2.a(context, true, params.mainVersion);
        String mainExpansionPath = e_2.a(context, externalFilesDir);
        File expansionZip = new File(mainExpansionPath);
        if (expansionZip.exists()) {
            expansionZip.delete();
        }
    }

    private PendingIntent createNotificationIntent() {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates its extras
        // on each call.
        return PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void fetchExpansionFile() {
        // Status codes, as logged below: 0 means no download is required, while 1 and 2 create the
        // downloader client; any other value does nothing here.
        int downloadRequestResult = requestDownloadStatus(createNotificationIntent());
        switch (downloadRequestResult) {
            case 0:
                Log.d(LOG_TAG, "fetchExpansionFile: " + "NO_DOWNLOAD_REQUIRED");
                loadExistingFile();
                break;
            case 1:
                Log.e(LOG_TAG, "fetchExpansionFile: " + "LVL_CHECK_REQUIRED");
                startDownloadService();
                break;
            case 2:
                Log.d(LOG_TAG, "fetchExpansionFile: " + "DOWNLOAD_REQUIRED");
                startDownloadService();
                break;
        }
    }

    private void startDownloadService() {
        // Creates the client only once; the hub checks whether it is non-null to decide if a
        // download can start.
        if (downloaderClient == null) {
            downloaderClient = c_2.a(observer, PlayExpansionFileDownloaderService.class);
        }
    }

    /**
     * Returns true only when a guide source exists afterwards. A SecurityException leaves the file
     * in place, while an IOException deletes the file so that a later presence check no longer
     * finds it.
     */
    private boolean loadExistingFile() {
        boolean fileLoaded = false;
        try {
            ensureGuideSource();
            if (guideSource != null) {
                fileLoaded = true;
            }
        } catch (SecurityException e) {
            Log.w(LOG_TAG, "User has not provided permissions yet", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Expansion file is unreadable for some reason", e);
            deleteCorruptFile();
        }
        return fileLoaded;
    }

    private void ensureGuideSource() throws IOException {
        // Reuses an existing source, so repeated loads do not reopen the file.
        if (guideSource == null) {
            guideSource = createGuideSource();
        }
    }

    @Override
    public boolean isFilePresent() {
        String expDir = e_2.a(context, true, params.mainVersion);
        // When the file is found absent, any cached source is dropped so the hub cannot report a
        // stale one.
        boolean present = e_2.a(context, expDir, params.fileSize, true);
        if (!present) {
            guideSource = null;
        }
        return present;
    }

    @Override
    public FileDownloadObserver getObserver() {
        // Fetching happens before the observer is returned, so the caller's addListener can start
        // the download or report the loaded source.
        if (!isFilePresent()) {
            fetchExpansionFile();
        }
        return observer;
    }

    private int requestDownloadStatus(PendingIntent callback) {
        // Stays 0, the no-download code, when the downloader service class cannot be found, so
        // fetchExpansionFile falls back to loading the existing file.
        int requestResult = 0;
        try {
            requestResult = c_2.a(context, callback, PlayExpansionFileDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Unable to find expansion file downloader service");
        }
        return requestResult;
    }

    private class DownloadObserverHub implements FileDownloadObserver, f_2 {

        /**
         * Every notification below iterates over a copy of this list, so callbacks may deregister
         * themselves.
         */
        private List<StateListener> listeners = new ArrayList<>();

        public void addListener(StateListener stateListener) {
            // With a source, the new listener gets onReady at once. With a client and no download
            // running, the download starts. With no client and no download running, the file is
            // loaded and every listener gets ready or an IOException. While a download runs, the
            // listener simply waits for callbacks.
            listeners.add(stateListener);
            if (guideSource != null) {
                stateListener.onReady(guideSource);
            } else if (shouldStartDownload()) {
                // Set before the client call so that shouldStopDownload can later tell that this
                // hub started a download.
                downloadStarted  = true;
                downloaderClient.a(context);
            } else if (!downloadStarted) {
                boolean success = loadExistingFile();
                if (!success) {
                    // All registered listeners receive this event, not only the one just added.
                    notifyError(new IOException());
                } else {
                    notifyReady(guideSource);
                }
            }
        }

        private boolean shouldStopDownload() {
            // True once the last listener has left a download this hub started; removeListener
            // then resets the flag so the next listener can start one again.
            return downloaderClient != null && downloadStarted && listeners.size() == 0;
        }

        public void removeListener(StateListener stateListener) {
            listeners.remove(stateListener);
            if (shouldStopDownload()) {
                downloaderClient.b(context);
                downloadStarted  = false;
            }

        }

        private boolean shouldStartDownload() {
            return downloaderClient != null && !downloadStarted  && listeners.size() > 0;
        }

        @Override
        public void a(Messenger pMessenger) {
            Log.d(LOG_TAG, "onServiceConnected");
            downloaderService = d_2.a(pMessenger);
            downloaderService.a(downloaderClient.a());
        }

        @Override
        public void a(int pNewState) {
            Log.d(LOG_TAG, "onDownloadStateChanged: " + pNewState);
            // Codes 15 and 16 only report an error; 17 to 19 also delete the file first; 5 builds
            // a source and reports it ready; any other code is only logged.
            switch (pNewState) {
                case 15:
                case 16:
                    notifyError(new DownloadStateException(pNewState));
                    break;
                case 17:
                case 18:
                case 19:
                    // these failure states also discard the file on disk
                    deleteCorruptFile();

                    notifyError(new DownloadStateException(pNewState));
                    break;
                case 5:
                    // download finished
                    try {
                        // Replaces any cached source with one opened from the newly downloaded
                        // file.
                        guideSource = createGuideSource();
                        notifyReady(guideSource);
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Error reading expansion file after download", e);
                        // The unreadable file is deleted so that the next presence check no longer
                        // finds it.
                        deleteCorruptFile();
                        notifyError(e);
                    } catch (SecurityException e) {
                        // without storage permission the file is kept for a later load
                        notifyError(e);
                    }
                    break;
            }

        }

        @Override
        public void a(b_2 pDownloadProgressInfo) {
            Log.d(LOG_TAG, "onDownloadStateChanged: " + pDownloadProgressInfo.toString());
            notifyProgress(pDownloadProgressInfo);
        }

        private void notifyProgress(b_2 downloadProgressInfo) {
            ArrayList<StateListener> listeners = new ArrayList<>(PlayExpansionFileController.DownloadObserverHub.this.listeners);
            for (StateListener listener : listeners) {
                listener.onProgress(downloadProgressInfo.b, downloadProgressInfo.c, downloadProgressInfo.d, downloadProgressInfo.e);
            }
        }

        private void notifyReady(GuideSource guideSource) {
            ArrayList<StateListener> listeners = new ArrayList<>(PlayExpansionFileController.DownloadObserverHub.this.listeners);
            for (StateListener listener : listeners) {
                listener.onReady(guideSource);
            }
        }

        private void notifyError(Exception cause) {
            ArrayList<StateListener> listeners = new ArrayList<>(PlayExpansionFileController.DownloadObserverHub.this.listeners);
            for (StateListener listener : listeners) {
                listener.onError(cause);
            }
        }
    }
}
