// Stand-in for the Google Play billing request factory (a billing service is not rebuilt here).
package app.billing.impl;

public class PurchaseRequestFactoryImpl {
}
