// Stand-in for Google Mobile Ads' AdMobAdapter (not served here): names the adapter for AdRequest extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
