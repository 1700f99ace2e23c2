package com.cyvitor.common

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import global.Global
import kotlinx.coroutines.flow.StateFlow

/**
 * Gives a screen the purchase state and starts purchases, using the purchases flow and
 * product-details map held by the app's billing client lifecycle object. The init block reads both
 * from LocalApp, so the Application passed in must be a LocalApp. A product counts as owned when a
 * purchase's first product id matches it. Buying looks up the product's ProductDetails, wraps them
 * in BillingFlowParams and posts them on buyEvent for an observer.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application) {

    private val purchases: StateFlow<List<Purchase>?>
    private val productsWithProductDetails: MutableLiveData<Map<String, ProductDetails>>

    val buyEvent: SingleLiveEvent<BillingFlowParams>

    init {
        // This cast throws ClassCastException if the application is not a LocalApp.
        val app = application as LocalApp

        purchases = app.getBillingClientLifecycle().purchases
        productsWithProductDetails = app.getBillingClientLifecycle().productsWithProductDetails

        buyEvent = SingleLiveEvent()
    }

    /**
     * init a billingflowparams object
     */
    private fun billingFlowParamsBuilder(productDetails: ProductDetails): BillingFlowParams {
        // Builds params for exactly one product, so each purchase flow covers a single item.
        return BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                )
            )
            .build()
    }

    /**
     * Has the user already subscribed?
     */
    fun hasNOAds(product: String) = deviceHasGooglePlaySubscription(purchases.value, product)

    /**
     * Posts the billing flow params that start the purchase.
     */
    @Suppress("unused")
    fun buyNOAds(product: String) {
        // This result is only written to the debug log and does not affect what is posted.
        val isProductOnDevice = deviceHasGooglePlaySubscription(purchases.value, product)
        if (Global.pDEBUG) Log.d("Billing", "$product -  isProductOnDevice: $isProductOnDevice")

        // This is null when the details map is not loaded yet or has no entry for the product.
        // Then nothing is posted, and only a debug build logs the error.
        val productWithProductDetails = productsWithProductDetails.value?.get(product)
        productWithProductDetails?.let {
            val billingFlowParams = billingFlowParamsBuilder(it)
            buyEvent.postValue(billingFlowParams)
        } ?: run {
            if (Global.pDEBUG) Log.e(TAG, "Could not find ProductDetails to make purchase.")
        }
    }

    /**
     * Returns the first purchase whose first product id equals product. Any other ids in a
     * multi-product purchase are not checked. A null list or no match gives null.
     */
    fun purchaseForProduct(purchases: List<Purchase>?, product: String): Purchase? {
        purchases?.forEach { purchase ->
            if (purchase.products[0] == product) {
                return purchase
            }
        }
        return null
    }

    /**
     * The result is true only when purchaseForProduct finds a match. For example, it is false
     * while purchases.value is still null.
     */
    fun deviceHasGooglePlaySubscription(purchases: List<Purchase>?, product: String): Boolean {
        return purchaseForProduct(purchases, product) != null
    }

    companion object {
        const val TAG = "BillingViewModel"
    }
}
