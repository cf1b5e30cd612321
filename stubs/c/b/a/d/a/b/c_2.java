// Stand-in for the APK expansion zip library's opened file (not served by any registry):
// the app's expansion zips, read entry by entry; a patch file's entries hide the main file's.
package c.b.a.d.a.b;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class c_2 {
    private final List<ZipFile> zips = new ArrayList<>();

    c_2(List<File> files) throws IOException {
        for (File file : files) {
            zips.add(0, new ZipFile(file));
        }
    }

    /** The entry at that path, or null when no file holds it. */
    public InputStream c(String entryPath) throws IOException {
        for (ZipFile zip : zips) {
            ZipEntry entry = zip.getEntry(entryPath);
            if (entry != null) {
                return zip.getInputStream(entry);
            }
        }
        return null;
    }
}
