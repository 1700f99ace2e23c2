// Stand-in for Google Play Billing's BillingClient (not served here). No Play store is reachable, so
// nothing is owned: queries answer OK with no purchases and a purchase flow ends USER_CANCELED. Only
// a test may put purchases in the store (setTestPurchases). Listeners hear back later on the main
// looper, as from the real service.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2, SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1,
                SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5,
                ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp", SUBS = "subs";
    }

    private static final List<Purchase> storePurchases = new ArrayList<>();

    /** Test hook only (no app code calls it): the purchases the store holds from now on; null clears. */
    public static void setTestPurchases(List<Purchase> purchases) {
        storePurchases.clear();
        if (purchases != null) storePurchases.addAll(purchases);
    }

    private final PurchasesUpdatedListener updatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        updatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** This store makes no pending purchases. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("A PurchasesUpdatedListener is required");
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds with OK in this stub and onBillingServiceDisconnected is never called,
     * unlike Play Billing, where the connection can fail or drop.
     */
    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** Details carry only the id and type asked for. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            // Every id asked for gets details, even one the store does not define; Play Billing
            // leaves such ids out of the list.
            for (QueryProductDetailsParams.Product p : params.getProductList()) {
                details.add(new ProductDetails(p.getProductId(), p.getProductType()));
            }
        }
        BillingResult res = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        post(() -> listener.onProductDetailsResponse(res, details));
    }

    /**
     * The product type in params is ignored, so every stored purchase comes back for either type;
     * Play Billing returns only purchases of the type asked for.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = ready ? new ArrayList<>(storePurchases) : new ArrayList<>();
        BillingResult res = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        post(() -> listener.onQueryPurchasesResponse(res, owned));
    }

    /** The listener gets a purchase only when a test has put one for the product in the store. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
            for (Purchase purchase : storePurchases) {
                if (purchase.getProducts().contains(p.getProductDetails().getProductId())) bought.add(purchase);
            }
        }
        BillingResult res = result(bought.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        post(() -> updatedListener.onPurchasesUpdated(res, bought.isEmpty() ? null : bought));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        for (Purchase purchase : ready ? storePurchases : new ArrayList<Purchase>()) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledge();
                code = BillingResponseCode.OK;
            }
        }
        BillingResult res = result(code);
        post(() -> listener.onAcknowledgePurchaseResponse(res));
    }
}
