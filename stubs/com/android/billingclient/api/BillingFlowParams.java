// Stand-in for Google Play Billing's BillingFlowParams (not served here): the products a purchase is
// for. newBuilder() and build() give the params.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    private final List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) {
        productDetailsParamsList.clear();
        productDetailsParamsList.addAll(list);
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    List<ProductDetailsParams> getProductDetailsParamsList() {
        return productDetailsParamsList;
    }

    public static class ProductDetailsParams {
        private ProductDetails productDetails;

        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
            return this;
        }

        /**
         * No check is made here, while Play Billing's build() throws when no product details were
         * set.
         */
        public ProductDetailsParams build() {
            return this;
        }

        ProductDetails getProductDetails() {
            return productDetails;
        }
    }
}
