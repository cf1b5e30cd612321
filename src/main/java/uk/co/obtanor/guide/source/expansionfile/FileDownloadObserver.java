/*
 * Registers and deregisters listeners for the state of a file download.
 */
package uk.co.obtanor.guide.source.expansionfile;

public interface FileDownloadObserver {
    void addListener(ExpansionFileController.StateListener stateListener);
    void removeListener(ExpansionFileController.StateListener stateListener);
}
