package app.billing;

/**
 * Receives the outcome of an asynchronous request: its result or the cause of its failure.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(Exception e);
}
