// Stand-in for the APK expansion downloader library's helpers (not served by any registry):
// where Google Play puts an app's expansion files and whether one is there.
package c.b.a.d.a.a;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class e_2 {

    /** The expansion file's name: main.<version>.<package>.obb, or patch.… */
    public static String a(Context context, boolean main, int version) {
        return (main ? "main." : "patch.") + version + "." + context.getPackageName() + ".obb";
    }

    /** The full path of a named expansion file in the app's folder on external storage. */
    public static String a(Context context, String fileName) {
        return folder(context) + File.separator + fileName;
    }

    /** Whether the file is there with exactly that size; a wrong size deletes it when asked. */
    public static boolean a(Context context, String fileName, long size, boolean deleteOnMismatch) {
        File file = new File(a(context, fileName));
        if (!file.exists()) {
            return false;
        }
        if (file.length() == size) {
            return true;
        }
        if (deleteOnMismatch) {
            file.delete();
        }
        return false;
    }

    static String folder(Context context) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName();
    }
}
