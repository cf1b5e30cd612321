// Stand-in for the APK expansion downloader library's entry points (not served by any registry).
package c.b.a.d.a.a;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

public class c_2 {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static h_2 a(f_2 client, Class<?> serviceClass) {
        return new h_2(client, serviceClass);
    }

    /** 0 when a main expansion file is present; otherwise starts the downloader service and says so. */
    public static int a(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        return a(context, new Intent(context, serviceClass), serviceClass);
    }

    public static int a(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        // throws NameNotFoundException when the service is not declared in the manifest
        context.getPackageManager().getServiceInfo(new ComponentName(context, serviceClass), 0);
        String[] files = new File(e_2.folder(context)).list((dir, name) -> name.startsWith("main."));
        if (files != null && files.length > 0) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(intent).setClass(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }
}
