package app.billing;

import java.util.List;

import j.a.a.cancel.Cancellable;

/**
 * Loads the purchases the user has made.
 */
public interface PurchaseLoader {
    Cancellable queryPurchases(ResultCallback<List<Purchase>> callback);
}
