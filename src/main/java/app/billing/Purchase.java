package app.billing;

import android.os.Parcelable;

/**
 * A purchase of the user's: the product it bought and the token it was bought with.
 */
public interface Purchase extends Parcelable {
    String getSku();
    String getToken();
}
