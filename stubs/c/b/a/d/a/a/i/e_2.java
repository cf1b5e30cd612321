// Stand-in for the APK expansion downloader library's download service (not served by any registry).
// A real download needs Google Play's licence server, which can't be reached here: the licence
// check is always refused, so every client is told the unlicensed state and nothing is downloaded.
package c.b.a.d.a.a.i;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import c.b.a.d.a.a.d_2;

public abstract class e_2 extends Service {
    public static final int STATE_FAILED_UNLICENSED = 15;

    private static Messenger messenger;

    /** The public key of the app's licence. */
    public abstract String h();

    /** The class name of the alarm receiver that resumes downloads. */
    public abstract String f();

    public abstract byte[] i();

    /** Where the service listens for clients; each one registering is told the state. */
    public static synchronized Messenger messenger() {
        if (messenger == null) {
            messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
                if (message.what == d_2.REGISTER_CLIENT && message.replyTo != null) {
                    try {
                        message.replyTo.send(Message.obtain(null, d_2.STATE, checkLicence(), 0));
                    } catch (RemoteException e) {
                        // the client has gone
                    }
                }
                return true;
            }));
        }
        return messenger;
    }

    /** The licence server can't be reached: always refused. */
    private static int checkLicence() {
        return STATE_FAILED_UNLICENSED;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger().getBinder();
    }
}
