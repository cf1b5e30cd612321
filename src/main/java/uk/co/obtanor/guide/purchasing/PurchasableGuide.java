/*
 * Wraps a guide together with the purchase that unlocks it. Every guide getter is forwarded to the
 * wrapped guide, and the purchase's SKU is exposed as the purchase id. The class is parcelable: it
 * writes the guide and then the purchase, and the private parcel constructor reads them back in
 * that same order.
 */
package uk.co.obtanor.guide.purchasing;

import android.os.Parcel;
import android.os.Parcelable;

import app.billing.Purchase;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.LatitudeLongitude;

/**
 * A Guide paired with the purchase that unlocks it.
 */
public class PurchasableGuide implements Guide, PurchaseMarker {
    /**
     * Required by the Parcelable contract: Android uses this creator to rebuild instances from a
     * parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<PurchasableGuide> CREATOR = new Parcelable.Creator<PurchasableGuide>() {

        public PurchasableGuide createFromParcel(Parcel in) {
            return new PurchasableGuide(in);
        }

        public PurchasableGuide[] newArray(int size) {
            return new PurchasableGuide[size];
        }

    };

    private final Guide     mGuide;
    private final Purchase mPurchase;

    public String getPurchaseId() {
        return mPurchase.getSku();
    }

    @Override
    public String getCoverImageUrl() {
        return mGuide.getCoverImageUrl();
    }

    @Override
    public String getCountry() {
        return mGuide.getCountry();
    }

    @Override
    public String getAuthor() {
        return mGuide.getAuthor();
    }

    @Override
    public LatitudeLongitude getLocation() {
        return mGuide.getLocation();
    }

    @Override
    public String getDescription() {
        return mGuide.getDescription();
    }

    @Override
    public String getId() {
        return mGuide.getId();
    }

    @Override
    public String getTitle() {
        return mGuide.getTitle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mGuide, i);
        parcel.writeParcelable(mPurchase, i);
    }

    public PurchasableGuide(Guide guide, Purchase purchase) {
        mGuide = guide;
        mPurchase = purchase;
    }

    private PurchasableGuide(Parcel parcel) {
        // Each value is read with the class loader of its declared type.
        mGuide = parcel.readParcelable(Guide.class.getClassLoader());
        mPurchase = parcel.readParcelable(Purchase.class.getClassLoader());
    }
}
