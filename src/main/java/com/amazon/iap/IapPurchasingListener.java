/*
 * Receives the Amazon purchasing service's callbacks and turns each one into calls on IapManager.
 * User-data and purchase-update answers set the user and marketplace. Receipts from updates and
 * from successful purchases go through handleReceipt. refreshNoAds runs only after the last page
 * of updates or after a purchase, so the activity sees no-ads only once every receipt is counted.
 * Any unsuccessful status becomes a short text through showMessage.
 */
package com.amazon.iap;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import global.Global;

/**
 * Hands the Amazon store's answers to IapManager.
 */
public class IapPurchasingListener implements PurchasingListener {
    private static final String TAG = "IapPurchasingListener";
    private final IapManager iapManager;

    public IapPurchasingListener(final IapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        if (Global.pDEBUG) Log.d(TAG, "onUserDataResponse: " + response.getRequestStatus());
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
        } else {
            // On failure the stored user and marketplace are cleared, so a later receipt without
            // UserData resolves its SKU against a null marketplace.
            iapManager.setAmazonUserId(null, null);
            iapManager.showMessage("user data " + response.getRequestStatus());
        }
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        if (Global.pDEBUG) Log.d(TAG, "onProductDataResponse: " + response.getRequestStatus());
        if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            iapManager.showMessage("product data " + response.getRequestStatus());
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        if (Global.pDEBUG) Log.d(TAG, "onPurchaseUpdatesResponse: " + response.getRequestStatus());
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
            for (final Receipt receipt : response.getReceipts()) {
                iapManager.handleReceipt(receipt, response.getUserData());
            }
            // Updates arrive in pages. While hasMore is true, the next page is requested with
            // reset false, and the push to the activity waits for the final page.
            if (response.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            } else {
                iapManager.refreshNoAds();
            }
        } else {
            iapManager.showMessage("purchase updates " + response.getRequestStatus());
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        if (Global.pDEBUG) Log.d(TAG, "onPurchaseResponse: " + response.getRequestStatus());
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                iapManager.handleReceipt(response.getReceipt(), response.getUserData());
                iapManager.refreshNoAds();
                break;
            case ALREADY_PURCHASED:
                // An item already owned comes with no receipt here, so every purchase update is
                // requested again from the start (reset true). The no-ads state is then rebuilt in
                // onPurchaseUpdatesResponse.
                PurchasingService.getPurchaseUpdates(true);
                break;
            default:
                iapManager.showMessage("purchase " + response.getRequestStatus());
        }
    }
}
