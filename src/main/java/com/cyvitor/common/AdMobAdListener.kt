/*
 * An AdMob listener bound to one activity's AdView. Its two callbacks only toggle that view's
 * visibility, and GONE on failure frees the banner's space in the layout.
 */
package com.cyvitor.common

import android.app.Activity
import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import global.Global

/**
 * Shows the banner once an ad has loaded and takes it off the screen when none can be had.
 */
class AdMobAdListener(private val activity: Activity, private val adView: AdView) : AdListener() {

    override fun onAdLoaded() {
        // localClassName names the activity in the debug log only.
        if (Global.pDEBUG) Log.d("AdMobAdListener", "Ad loaded in " + activity.localClassName)
        adView.visibility = View.VISIBLE
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        if (Global.pDEBUG) Log.d("AdMobAdListener", "Ad failed to load : " + error.message)
        adView.visibility = View.GONE
    }
}
