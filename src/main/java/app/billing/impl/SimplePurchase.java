/*
 * Carries a purchase's product id, token and order id as fixed strings, and flattens them into a
 * Parcel and back so a purchase can travel in an Intent or Bundle.
 */
package app.billing.impl;

import android.os.Parcel;
import android.os.Parcelable;

import app.billing.Purchase;

/**
 * A purchase held as plain values: product id, token and the order it came from (null when none).
 */
public class SimplePurchase implements Purchase {

    /**
     * Reads the three strings in the order writeToParcel writes them: sku, token, then order id.
     * Changing one order without the other would swap the values.
     */
    public static final Parcelable.Creator<SimplePurchase> CREATOR = new Parcelable.Creator<SimplePurchase>() {
        @Override
        public SimplePurchase createFromParcel(Parcel in) {
            return new SimplePurchase(in.readString(), in.readString(), in.readString());
        }

        @Override
        public SimplePurchase[] newArray(int size) {
            return new SimplePurchase[size];
        }
    };

    private final String sku;
    private final String token;
    /**
     * Set only by the constructor and kept through parceling; no getter reads it.
     */
    private final String orderId;

    public SimplePurchase(String sku, String token, String orderId) {
        this.sku = sku;
        this.token = token;
        this.orderId = orderId;
    }

    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeString(token);
        dest.writeString(orderId);
    }
}
