// Stand-in for the APK expansion downloader library's download service (not served by any registry).
// A real download needs Google Play's licence server, which can't be reached here: the licence
// check the service runs when it starts is always refused, so its clients are told the unlicensed
// state and nothing is downloaded.
package c.b.a.d.a.a.i;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import c.b.a.d.a.a.d_2;

public abstract class e_2 extends Service {
    public static final int STATE_FAILED_UNLICENSED = 15;

    /** The state once the service has run its check; null before. */
    private static Integer state;
    private static final List<Messenger> clients = new ArrayList<>();

    /** The public key of the app's licence. */
    public abstract String h();

    /** The class name of the alarm receiver that resumes downloads. */
    public abstract String f();

    public abstract byte[] i();

    /**
     * Where the service listens for clients. A client is kept once it registers and is told the
     * state once it is known, and again on every start.
     */
    public static Messenger messenger() {
        return new Messenger(new Handler(Looper.getMainLooper(), message -> {
            if (message.what == d_2.REGISTER_CLIENT && message.replyTo != null) {
                if (!clients.contains(message.replyTo)) {
                    clients.add(message.replyTo);
                }
                if (state != null) {
                    tell(message.replyTo);
                }
            }
            return true;
        }));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // the licence server can't be reached: always refused
        state = STATE_FAILED_UNLICENSED;
        for (Messenger client : clients) {
            tell(client);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        state = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger().getBinder();
    }

    private static void tell(Messenger client) {
        try {
            client.send(Message.obtain(null, d_2.STATE, state, 0));
        } catch (RemoteException e) {
            // that client has gone
        }
    }
}
