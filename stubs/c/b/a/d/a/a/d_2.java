// Stand-in for the APK expansion downloader library's service marshaller (not served by any registry).
package c.b.a.d.a.a;

import android.os.Messenger;

public class d_2 {
    public static final int REGISTER_CLIENT = 1;
    public static final int STATE = 2;

    public static g_2 a(Messenger service) {
        return new g_2(service);
    }
}
