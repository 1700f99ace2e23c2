// Stand-in for Google Play Billing's ProductDetails (not served here): only the id and type that were
// asked for; with no store there is no real name and no price.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        // Returns the id, where the real class gives the name set in the store.
        return productId;
    }
}
