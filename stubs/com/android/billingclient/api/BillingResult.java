// Stand-in for Google Play Billing's BillingResult (not served here): a response code and a message.
// newBuilder() and build() give the result.
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    /**
     * The builder here is the result itself; the real library uses a separate
     * BillingResult.Builder.
     */
    public static BillingResult newBuilder() {
        return new BillingResult();
    }

    public BillingResult setResponseCode(int code) {
        responseCode = code;
        return this;
    }

    public BillingResult setDebugMessage(String message) {
        debugMessage = message;
        return this;
    }

    public BillingResult build() {
        return this;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
