// Stand-in for the APK expansion downloader library's service proxy (not served by any registry).
package c.b.a.d.a.a;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class g_2 {
    private final Messenger service;

    g_2(Messenger service) {
        this.service = service;
    }

    /** Registers the client's messenger; the service answers with its current state. */
    public void a(Messenger client) {
        Message message = Message.obtain(null, d_2.REGISTER_CLIENT);
        message.replyTo = client;
        try {
            service.send(message);
        } catch (RemoteException e) {
            // the service has gone: nothing to report to
        }
    }
}
