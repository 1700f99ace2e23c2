/*
 * A process-wide singleton, built on the application context by getInstance, that any number of
 * activities can observe at once. It creates the BillingClient lazily, shares it, and acts as its
 * listener for connection state and purchase updates. Every route to fresh data leads to the two
 * async queries: setup finishing OK, a new observer arriving on a ready client, or an OK purchase
 * update. Their callbacks publish through productsWithProductDetails, purchases and pGOOGBOK.
 */
package com.cyvitor.common

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import global.Common
import global.Global
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Google Play billing for the app, tied to the lifecycle of the activity that observes it: connects
 * on create, loads the no-ads product's details and the user's purchases, and launches the billing
 * flow. Common.pGOOGBOK turns 1 once the purchases are known. The connection ends when the last
 * observing activity is destroyed.
 */
class BillingClientLifecycle private constructor(private val context: Context) :
    DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Null until the first OK purchase query. After that it holds only purchases in the PURCHASED
     * state, so pending ones are never published.
     */
    private val _purchases = MutableStateFlow<List<Purchase>?>(null)
    val purchases: StateFlow<List<Purchase>?> = _purchases

    /**
     * Keyed by product id, and postValue lets the billing callback publish from any thread.
     */
    val productsWithProductDetails = MutableLiveData<Map<String, ProductDetails>>()

    private var billingClient: BillingClient? = null

    // Activities observing this (a relaunched or searching main screen overlaps the one it replaces).
    private var owners = 0

    override fun onCreate(owner: LifecycleOwner) {
        owners++
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build()
        }
        // Each new screen's splash waits for the purchases (pGOOGBOK), so a ready client asks again.
        if (!billingClient!!.isReady) billingClient!!.startConnection(this)
        else {
            queryProductDetails()
            queryPurchases()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Pre-decrement: with two owners, the first destroy leaves 1 and returns. The second
        // reaches 0, ends the connection and drops the client, so the next onCreate builds a new
        // one.
        if (--owners > 0) return
        if (billingClient?.isReady == true) billingClient!!.endConnection()
        billingClient = null
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (Global.pDEBUG) Log.d(TAG, "onBillingSetupFinished: " + billingResult.responseCode)
        // Any other code leaves the data untouched. The next onCreate sees the client not ready
        // and retries the connection.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            queryProductDetails()
            queryPurchases()
        }
    }

    override fun onBillingServiceDisconnected() {
        if (Global.pDEBUG) Log.d(TAG, "onBillingServiceDisconnected")
    }

    private fun queryProductDetails() {
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(Global.pNOADSP)
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        billingClient?.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // A failed query posts nothing, so observers keep their previous map.
                productsWithProductDetails.postValue(productDetailsList.associateBy { it.productId })
            }
        }
    }

    private fun queryPurchases() {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        billingClient?.queryPurchasesAsync(params) { billingResult, purchasesList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                processPurchases(purchasesList)
                // Set only after an OK query, so anything waiting on pGOOGBOK keeps waiting while
                // queries fail.
                Common.pGOOGBOK = 1
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchasesList: List<Purchase>?) {
        if (Global.pDEBUG) Log.d(TAG, "onPurchasesUpdated: " + billingResult.responseCode)
        // The list passed in is not used. An OK update triggers a full INAPP query instead, which
        // republishes every owned purchase.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) queryPurchases()
    }

    private fun processPurchases(purchasesList: List<Purchase>) {
        val bought = purchasesList.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        _purchases.value = bought
        for (purchase in bought) {
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                // The acknowledge result is only logged. A purchase that is still unacknowledged
                // is tried again on the next query.
                billingClient?.acknowledgePurchase(params) { result ->
                    if (Global.pDEBUG) Log.d(TAG, "acknowledgePurchase: " + result.responseCode)
                }
            }
        }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        val client = billingClient
        // With no ready client, no flow is launched and the caller gets SERVICE_DISCONNECTED.
        if (client == null || !client.isReady) return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
        return client.launchBillingFlow(activity, params).responseCode
    }

    companion object {
        private const val TAG = "BillingLifecycle"

        @Volatile
        private var INSTANCE: BillingClientLifecycle? = null

        fun getInstance(context: Context): BillingClientLifecycle =
            INSTANCE ?: synchronized(this) {
                // Double-checked locking: the volatile read skips the lock once INSTANCE is set,
                // and the check inside the lock stops two threads from both building an instance.
                // Keeping only the application context means the singleton holds no activity.
                INSTANCE ?: BillingClientLifecycle(context.applicationContext).also { INSTANCE = it }
            }
    }
}
