// Stand-in for the Google Play billing service connection (a billing service is not rebuilt here):
// it reaches no store.
package app.billing.impl;

import android.content.Context;

import java.util.Map;

public class BillingServiceRunner {

    public BillingServiceRunner(Context context, Map<String, String> guideIds) {
    }
}
