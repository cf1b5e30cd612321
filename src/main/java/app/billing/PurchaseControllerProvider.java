package app.billing;

/**
 * Supplies the purchase controller; implementers narrow the type they hand out.
 */
public interface PurchaseControllerProvider {
    Object getPurchaseController();
}
