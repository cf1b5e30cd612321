// Stand-in for the APK expansion zip library's content provider (not served by any registry):
// serves content://<authority>/<entry path> from the app's expansion files.
package c.b.a.d.a.b;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class a_2 extends ContentProvider {

    /** The provider's authority. */
    public abstract String a();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath().substring(1);
        try {
            c_2 expansionFile = b_2.a(getContext());
            InputStream in = expansionFile == null ? null : expansionFile.c(path);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            // zip entries are compressed, so the entry is handed out as a copy in the cache
            File copy = new File(getContext().getCacheDir(), "expansion/" + path);
            copy.getParentFile().mkdirs();
            try (InputStream entry = in; OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = entry.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        // This stub picks a type from the path's ending, PNG or else JPEG, where the library's
        // expansion provider gives every entry the type vnd.android.cursor.item/asset.
        return uri.getPath().endsWith(".png") ? "image/png" : "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Gives null here, where the library's provider answers a query with a cursor that
        // describes the requested entries.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
