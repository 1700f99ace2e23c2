// Stand-in for the Amazon Appstore SDK's Receipt (not served here). Made only by tests, for
// PurchasingService.setTestReceipts.
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final boolean canceled;

    public Receipt(String receiptId, String sku, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
