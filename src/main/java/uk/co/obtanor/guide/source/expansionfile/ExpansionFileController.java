/*
 * Exposes a download observer and a presence check for a file, plus the listener contract for
 * download progress, readiness and errors.
 */
package uk.co.obtanor.guide.source.expansionfile;

public interface ExpansionFileController {

    FileDownloadObserver getObserver();

    boolean isFilePresent();

    interface StateListener {
        void onProgress(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed);

        void onReady(GuideSource guideSource);

        void onError(Exception cause);
    }
}
