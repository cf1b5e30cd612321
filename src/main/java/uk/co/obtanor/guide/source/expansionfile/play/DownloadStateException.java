/*
 * Checked exception signalling that the downloader reported a failure state.
 */
package uk.co.obtanor.guide.source.expansionfile.play;

public class DownloadStateException extends Exception {
    public DownloadStateException(int state) {

    }
}
