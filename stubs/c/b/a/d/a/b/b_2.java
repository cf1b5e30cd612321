// Stand-in for the APK expansion zip library's opener (not served by any registry).
package c.b.a.d.a.b;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import c.b.a.d.a.a.e_2;

public class b_2 {

    /** Opens the main and patch files of those versions that are present; null when neither is. */
    public static c_2 b(Context context, int mainVersion, int patchVersion) throws IOException {
        List<File> files = new ArrayList<>();
        addIfPresent(files, e_2.a(context, e_2.a(context, true, mainVersion)));
        addIfPresent(files, e_2.a(context, e_2.a(context, false, patchVersion)));
        return files.isEmpty() ? null : new c_2(files);
    }

    /** Opens every main and patch file in the app's expansion folder; null when there is none. */
    static c_2 a(Context context) throws IOException {
        File[] present = new File(e_2.a(context, "")).listFiles((dir, name) -> name.endsWith(".obb"));
        if (present == null || present.length == 0) {
            return null;
        }
        List<File> files = new ArrayList<>();
        for (File file : present) {
            files.add(file.getName().startsWith("main.") ? 0 : files.size(), file);
        }
        return new c_2(files);
    }

    private static void addIfPresent(List<File> files, String path) {
        File file = new File(path);
        if (file.exists()) {
            files.add(file);
        }
    }
}
