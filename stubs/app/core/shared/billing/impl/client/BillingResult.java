// Stand-in for the Google Play billing client's result (a billing service is not rebuilt here).
package app.core.shared.billing.impl.client;

public class BillingResult {
    public static final int OK = 0;
    public static final int ITEM_NOT_OWNED = 8;

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public boolean isSuccess() {
        return responseCode == OK;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
