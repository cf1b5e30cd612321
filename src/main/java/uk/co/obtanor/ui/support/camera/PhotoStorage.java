/*
 * Reads and writes selfie files by name in one fixed folder under the shared Pictures directory.
 * It writes the bytes, finds a file's absolute path, decodes it at reduced size, reads its EXIF
 * orientation and deletes it. SelfiePhoto calls these with its own file name, and each method
 * rebuilds the folder path and keeps no state.
 */
package uk.co.obtanor.ui.support.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores selfie pictures in the public pictures directory
 */
class PhotoStorage {

    /**
     * The Pictures/ObtaNor folder in shared external storage, which needs the storage
     * permissions.
     */
    private static File getPictureDirectory() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(path, "ObtaNor/");
    }

    static String getPicturePath(SelfiePhoto photo) throws FileNotFoundException {
        File dir = getPictureDirectory();

        // A missing folder or file is reported as FileNotFoundException instead of a path.
        if (dir.exists()) {
            File file = new File(dir, photo.getFileName());

            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }

        throw new FileNotFoundException();
    }

    static boolean writeFile(String fileName, byte[] bytes) {
        File dir = getPictureDirectory();

        if (!dir.exists()) {
            dir.mkdirs();
        }

        boolean success = false;
        OutputStream fOut = null;

        try {
            File file = new File(dir, fileName);

            // FileOutputStream replaces any existing content, so writing to an existing name
            // overwrites that photo.
            if (!file.exists()) {
                file.createNewFile();
            }

            fOut = new FileOutputStream(file);
            fOut.write(bytes, 0, bytes.length);
            // Set only after the whole array is written, so an IOException on the way leaves
            // false.
            success = true;

        } catch (IOException io) {
            Log.d("SavePictureHelper", "Unable to write image to file: " + io.getLocalizedMessage());

        } finally {
            // Flush and close run whether or not the write succeeded; their own errors are printed
            // and leave the result unchanged.
            try {
                if (fOut != null) {
                    fOut.flush();
                    fOut.close();
                }

            } catch (IOException io) {
                io.printStackTrace();
            }
        }

        return success;
    }

    static Bitmap readBitmap(String fileName, int w, int h) {
        File dir = getPictureDirectory();
        File file = new File(dir, fileName);
        Bitmap bitmap = null;

        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves each side, so 1280x960 decodes to 640x480, a quarter
                // of the pixels.
                options.inSampleSize = 2;
                // decodeStream gives null for data it cannot decode, and a missing file also
                // leaves null.
                bitmap = BitmapFactory.decodeStream(in, null, options);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    static int readOrientation(String fileName) {
        File dir = getPictureDirectory();
        File file = new File(dir, fileName);
        // ORIENTATION_NORMAL is the fallback for a missing file, a missing tag or a read error.
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        if (file.exists()) try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Log.d("Orientation", "Exif says: " + orientation);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return orientation;
    }

    static boolean deletePicture(SelfiePhoto photo) {
        File dir = getPictureDirectory();

        if (dir.exists()) {
            File file = new File(dir, photo.getFileName());

            if (file.exists()) {
                return file.delete();
            }
        }

        // Returns true when there is nothing to delete, and false only when the file exists and
        // delete fails.
        return true;
    }
}
