package uk.co.obtanor.guide.purchasing;

// Marks a guide that carries its purchase.
interface PurchaseMarker {
}
