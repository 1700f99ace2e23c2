package com.cyvitor.common

import com.android.billingclient.api.BillingClient

/**
 * Helper class to check billing response codes.
 */
@JvmInline
private value class BillingResponse (val code: Int){

    /**
     * Whether a user should be able to retry the purchase.
     */
    fun isRecoverableError() = code in setOf(
          BillingClient.BillingResponseCode.ERROR,
          BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
      )

    /**
     * Whether a purchase operation failed without the chance of recovery.
     */
    fun isNonrecoverableError() = code in setOf(
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
        BillingClient.BillingResponseCode.DEVELOPER_ERROR
    )

    /**
     * Whether an operation failed terribly and an end user needs to resolve the error
     * outside of the app.
     */
    fun isTerribleFailure() = code in setOf(
          BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
          BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
          BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
          BillingClient.BillingResponseCode.USER_CANCELED
      )

    /**
     * Represents results that aren't an error; ie a failure.
     */
    val canFailGracefully
      get() = (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)

    /**
     * Represents the result as a successfully complete operation.
     */
    fun isOk() = (code == BillingClient.BillingResponseCode.OK)
}
