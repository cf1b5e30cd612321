/*
 * Lets a caller cancel a request that was started earlier.
 */
package j.a.a.cancel;

public interface Cancellable {

    void cancel();
}
