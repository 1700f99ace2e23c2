// Stand-in for Google Play Billing's QueryPurchasesParams (not served here): the product type asked
// for. newBuilder() and build() give the params.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    private String productType;

    /**
     * The params are their own builder here, unlike the real class.
     */
    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }

    public String getProductType() {
        return productType;
    }
}
