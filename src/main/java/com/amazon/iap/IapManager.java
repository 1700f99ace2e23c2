/*
 * Holds the no-ads state worked out from Amazon receipts, along with the last user id and
 * marketplace, and passes results to the activity. IapPurchasingListener feeds it: setAmazonUserId
 * and handleReceipt change the state, and refreshNoAds then pushes it. Until activate has run,
 * refreshNoAds and showMessage do nothing, so an earlier push is skipped even though the state it
 * would report is still kept.
 */
package com.amazon.iap;

import android.util.Log;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.cyvitor.common.BaseActivity;

import global.Global;

/**
 * Keeps the Amazon user's no-ads state and reports it to the activity through setNoAds, and store
 * errors through showAMZMessage.
 */
public class IapManager {
    private final BaseActivity mainActivity;
    private boolean active = false;
    private String amazonUserId;
    private String amazonMarketplace;
    private boolean noAdsOwned = false;

    public IapManager(final BaseActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Answers from the store reach the activity only once this is called (from onResume).
     */
    public void activate() {
        active = true;
    }

    public void setAmazonUserId(final String amazonUserId, final String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }

    /**
     * A receipt counts for no-ads when its SKU is ours in the user's marketplace and it is not
     * cancelled.
     */
    public void handleReceipt(final Receipt receipt, final UserData userData) {
        // When UserData is null, the marketplace from the last setAmazonUserId call is used
        // instead.
        final MySku sku = MySku.fromSku(receipt.getSku(), userData == null ? amazonMarketplace : userData.getMarketplace());
        if (Global.pDEBUG) Log.d("IapManager", "handleReceipt : " + receipt.getSku() + " : " + sku + " : " + receipt.isCanceled());
        // Receipts for other SKUs leave noAdsOwned unchanged, and a later cancelled GONOADS
        // receipt turns it back off.
        if (sku == MySku.GONOADS) noAdsOwned = !receipt.isCanceled();
    }

    public void refreshNoAds() {
        if (active) mainActivity.setNoAds(noAdsOwned, "user " + amazonUserId + " in " + amazonMarketplace);
    }

    public void showMessage(final String message) {
        if (active) mainActivity.showAMZMessage(message);
    }
}
