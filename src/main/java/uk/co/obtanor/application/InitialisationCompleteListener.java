/*
 * Callback that receives the application once its guide components are ready.
 */
package uk.co.obtanor.application;

public interface InitialisationCompleteListener {
    void onInitialisationComplete(ObtaNorApplication application);
}
