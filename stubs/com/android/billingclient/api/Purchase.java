// Stand-in for Google Play Billing's Purchase (not served here). Made only by tests, from JSON with
// "productId", "purchaseToken", "purchaseState" (a PurchaseState, PURCHASED when absent) and
// "acknowledged"; the signature is not checked.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0, PURCHASED = 1, PENDING = 2;
    }

    private final String originalJson;
    private final List<String> products = new ArrayList<>();
    private final String purchaseToken;
    private final int purchaseState;
    private boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        originalJson = jsonPurchaseInfo;
        // Only "productId" is read; the real class also takes a "productIds" array.
        products.add(json.getString("productId"));
        purchaseToken = json.optString("purchaseToken", "");
        purchaseState = json.optInt("purchaseState", PurchaseState.PURCHASED);
        acknowledged = json.optBoolean("acknowledged", false);
    }

    /**
     * The real Purchase has no such setter; its acknowledged flag comes only from the purchase
     * JSON.
     */
    void acknowledge() {
        acknowledged = true;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
