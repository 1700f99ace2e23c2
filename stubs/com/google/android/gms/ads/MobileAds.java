// Stand-in for Google Mobile Ads' MobileAds (not served here): with no ad adapters to start,
// initialisation completes at once (reported later on the main looper).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(Collections::emptyMap));
    }

    /** No ad server is here to be told of test devices. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
