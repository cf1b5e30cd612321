// Stand-in for the APK expansion downloader library's client stub (not served by any registry).
// It starts the downloader service and connects to it in this process.
package c.b.a.d.a.a;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import c.b.a.d.a.a.i.e_2;

public class h_2 {
    private final f_2 client;
    private final Class<?> serviceClass;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private final Messenger messenger;

    h_2(f_2 client, Class<?> serviceClass) {
        this.client = client;
        this.serviceClass = serviceClass;
        messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
            if (connected && message.what == d_2.STATE) {
                client.a(message.arg1);
            }
            return true;
        }));
    }

    /** Connects: starts the service and tells the client where it listens. */
    public void a(Context context) {
        connected = true;
        context.startService(new Intent(context, serviceClass));
        handler.post(() -> {
            if (connected) {
                client.a(e_2.messenger());
            }
        });
    }

    /** Disconnects: the client hears nothing more. */
    public void b(Context context) {
        connected = false;
    }

    /** The messenger the service answers the client on. */
    public Messenger a() {
        return messenger;
    }
}
