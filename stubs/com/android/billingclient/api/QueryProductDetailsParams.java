// Stand-in for Google Play Billing's QueryProductDetailsParams (not served here): the products asked
// for. newBuilder() and build() give the params.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {
    private final List<Product> productList = new ArrayList<>();

    /**
     * The params and each Product here are their own builders; the real library uses separate
     * Builder classes.
     */
    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> products) {
        productList.clear();
        productList.addAll(products);
        return this;
    }

    public QueryProductDetailsParams build() {
        return this;
    }

    List<Product> getProductList() {
        return productList;
    }

    public static class Product {
        private String productId;
        private String productType;

        public static Product newBuilder() {
            return new Product();
        }

        public Product setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Product setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Product build() {
            return this;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductType() {
            return productType;
        }
    }
}
