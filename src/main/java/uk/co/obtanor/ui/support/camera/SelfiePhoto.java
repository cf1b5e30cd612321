/*
 * Represents one selfie by a base name taken from the clock at creation, and hands saving,
 * finding, deleting and decoding of its .jpeg file to PhotoStorage. Only that name goes into a
 * Parcel, so a parcelled copy refers to the same file on disk. Decoded bitmaps are turned upright
 * using the EXIF orientation tag.
 */
package uk.co.obtanor.ui.support.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileNotFoundException;
import java.util.Calendar;

public class SelfiePhoto implements Parcelable {

    private String baseName;

    public SelfiePhoto() {
        this.baseName = generateBaseName();
    }

    private static String generateBaseName() {
        Calendar cal = Calendar.getInstance();
        // Year, month, day, hour and minute are followed by %ts, the seconds since the epoch, so
        // two photos made in the same second share a name.
        return String.format("Selfie-%1$tY%1$tm%1$td%1$tH%1$tM%1$ts", cal);
    }

    public boolean save(final byte[] bytes) {
        return PhotoStorage.writeFile(getFileName(), bytes);
    }

    public String getPath() throws FileNotFoundException {
        return PhotoStorage.getPicturePath(this);
    }

    public boolean delete() {
        return PhotoStorage.deletePicture(this);
    }

    public String getMimeType() {
        return "image/jpeg";
    }

    public Bitmap getBitmap() {
        return loadBitmap(0, 0);
    }

    public int getOrientation() {
        return PhotoStorage.readOrientation(getFileName());
    }

    public String getFileName() {
        return this.baseName + ".jpeg";
    }

    // Parcelable

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseName);
    }

    public Bitmap loadBitmap(int w, int h) {
        // The file must exist and decode. Otherwise readBitmap returns null, and so does this.
        Bitmap bitmap = PhotoStorage.readBitmap(getFileName(), w, h);
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        int orientation = getOrientation();

        // Only the three rotation tags change the matrix; flipped, transposed or undefined values
        // fall through and leave it as the identity.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                // The rotation is about the centre and createBitmap fits the result, so a 640x480
                // image tagged ROTATE_90 comes out 480x640.
                matrix.postRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                break;
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    protected SelfiePhoto(Parcel in) {
        // Reads the single string that writeToParcel wrote, and the two must stay in the same
        // order if fields are added.
        this.baseName = in.readString();
    }

    public static final Parcelable.Creator<SelfiePhoto> CREATOR = new Parcelable.Creator<SelfiePhoto>() {
        @Override
        public SelfiePhoto createFromParcel(Parcel source) {
            return new SelfiePhoto(source);
        }

        @Override
        public SelfiePhoto[] newArray(int size) {
            return new SelfiePhoto[size];
        }
    };
}
