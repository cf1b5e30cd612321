// Stand-in for the APK expansion downloader library's client callbacks (not served by any registry).
package c.b.a.d.a.a;

import android.os.Messenger;

public interface f_2 {
    /** Connected to the downloader service, which listens on this messenger. */
    void a(Messenger service);

    /** The download's new state. */
    void a(int newState);

    void a(b_2 progress);
}
