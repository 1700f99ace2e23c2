package com.amazon.iap;

import android.util.Log;

import global.Global;

/**
 * SKUs offered through Amazon in-app purchasing, each tied to the marketplace where it is available.
 */
public enum MySku {
    /**
     * Matching on this SKU is checked against the marketplace case-insensitively, so "gb" matches
     * too.
     */
    GONOADS(Global.pNOADSP_AM, "GB");

    // marketplace in which the SKU is available
    private final String availableMarketplace;
    // the SKU used
    private final String sku;

    /**
     * Parses the SKU and returns the corresponding instance
     * @param _sku The SKU to look up
     * @param currentMarketplace the marketplace to match, or null to accept any marketplace
     * @return SKU if the response SKU string and generated enum SKU string match, or null if the
     * response SKU does not match or exist in the enum marketplace
     */
    public static MySku fromSku(final String _sku, final String currentMarketplace) {
        if (Global.pDEBUG) Log.d("MYSKU", "My SKU " + GONOADS.getSku() + " : " + _sku + " : " + GONOADS.getAvailableMarketplace() + " : " + currentMarketplace);
        if (GONOADS.getSku().equals(_sku)) {
            // A null marketplace skips the marketplace check, so only the SKU string has to match.
            if ((currentMarketplace == null) || (GONOADS.getAvailableMarketplace().equalsIgnoreCase(currentMarketplace))) {
                return GONOADS;
            }
        }
        // Null covers both an unknown SKU and a known SKU offered in a different marketplace.
        return null;
    }

    /**
     * Returns skuId
     * @return skuId
     */
    public String getSku() {
        return sku;
    }

    /**
     * Returns marketplace
     * @return marketplace
     */
    public String getAvailableMarketplace() {
        return availableMarketplace;
    }

    MySku(final String sku, final String availableMarketplace) {
        this.sku = sku;
        this.availableMarketplace = availableMarketplace;
    }
}
