// Stand-in for the Amazon Appstore SDK's FulfillmentResult (not served here).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
