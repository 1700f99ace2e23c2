// Stand-in for the Amazon Appstore SDK's PurchasingService (not served here). No Appstore is reachable,
// so nothing is owned: purchase updates carry no receipts and no product is on sale. Only a test may
// put receipts in the store, through setTestReceipts. Answers reach the registered listener later on
// the main looper, as the real service answers.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
    private static final List<Receipt> storeReceipts = new ArrayList<>();
    private static final String userId = UUID.randomUUID().toString();
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    /** Test hook only (no app code calls it): the receipts the store holds from now on; null clears. */
    public static void setTestReceipts(List<Receipt> receipts) {
        storeReceipts.clear();
        if (receipts != null) storeReceipts.addAll(receipts);
    }

    /**
     * The context is unused in this stub, while the Appstore SDK uses it to reach the Appstore.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    // This device's user; the marketplace is the country of the default locale.
    private static UserData user() {
        return new UserData(userId, Locale.getDefault().getCountry());
    }

    private static RequestId deliver(Runnable answer) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(answer);
        return new RequestId();
    }

    public static RequestId getUserData() {
        UserData user = user();
        return deliver(() -> listener.onUserDataResponse(
                new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user)));
    }

    /** Every call answers with all the receipts the store holds. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        UserData user = user();
        List<Receipt> receipts = new ArrayList<>(storeReceipts);
        return deliver(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, receipts, false)));
    }

    /** No product is on sale without the Appstore, so every sku asked for comes back unavailable. */
    public static RequestId getProductData(Set<String> skus) {
        Set<String> unavailable = new HashSet<>(skus);
        return deliver(() -> listener.onProductDataResponse(new ProductDataResponse(
                ProductDataResponse.RequestStatus.SUCCESSFUL, Collections.emptyMap(), unavailable)));
    }

    /** There is no Appstore to tell; the receipt stays as it is. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }
}
