// Stand-in for the Google Play billing client's purchase details (a billing service is not rebuilt
// here); the stand-in never has a purchase to describe.
package app.core.shared.billing.impl.client;

public class PurchaseInfo {
}
