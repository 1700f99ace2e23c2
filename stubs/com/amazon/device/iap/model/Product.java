// Stand-in for the Amazon Appstore SDK's Product (not served here): an item on sale. The stand-in
// store sells nothing, so none is made outside tests.
package com.amazon.device.iap.model;

public final class Product {
    private final String sku;
    private final String price;

    public Product(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
