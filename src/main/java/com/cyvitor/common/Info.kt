/*
 * Builds the about screen: the app title with version, a paragraph of links to other apps, a data
 * credit, licence notes and a privacy policy link. Which layout views get which text depends on
 * pAppS5. Which store URLs are used depends on the device: market: URIs when the Play Store
 * package is found, Amazon store web URLs when isAmazonEnv() is true, and Play web URLs otherwise.
 * An ad is loaded when ads are on and the network is A. onPause and onResume pause and resume
 * WebView timers and adView.
 */
package com.cyvitor.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.util.Linkify
import android.util.Log
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import global.Common
import global.Global
import global.Global.pAppS1
import global.Global.pAppS5
import global.Global.pDEBUG
import global.Global.pNOADSP

class Info : BaseActivity() {

    private val TAG = "Info"

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        if (pDEBUG) Log.d("BaseActivity", "Setting adMS to B")

        setContentView(Common.RLAYOUT_INFO)

        // Hides the home icon and clears the action bar background; the ?. calls do nothing when
        // there is no action bar.
        actionBar?.setDisplayShowHomeEnabled(false)
        actionBar?.setBackgroundDrawable(null)

        // Both stay null if the package lookup fails, and versionCode also stays null below API
        // 28, so the title template prints null in its place.
        var versionCode: String? = null
        var versionName: String? = null
        var textView = findViewById<TextView>(Common.RID_TEXTVIEW0)
        var str = ""
        try {
            val info = packageManager.getPackageInfoCompat(packageName, 0)
            versionName = info.versionName
            // longVersionCode exists only from API 28 (P).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) versionCode = info.longVersionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        textView.text = "$pAppS1 v$versionName ($versionCode) from Sample Studio"

        // textView is reused from here: it now points at the store-links view, which gets str
        // after the branches below.
        textView = findViewById(Common.RID_TEXTVIEW1)

        // Use market links when the Google Play Store is installed, web links otherwise
        val GPStore = isGooglePlayStoreInstalled(this)

        // View that receives the licence text
        var bTxt = findViewById<TextView>(Common.RID_TEXTVIEW3)

        // The first character of pAppS5 picks the branch, compared case-insensitively, and
        // substring(0, 1) needs pAppS5 to be non-empty. For B values the data credit goes into
        // RID_TEXTVIEW2 and the licence stays in RID_TEXTVIEW3; otherwise the licence moves to
        // RID_TEXTVIEW2.
        if (pAppS5.substring(0, 1).equals("B", ignoreCase = true)) {

            // Only BOE, in any case, gets this credit and link pair; every other B value takes the
            // else branch.
            if (pAppS5.equals("BOE", ignoreCase = true)) {

                // isGooglePlayStoreInstalled already returns false in an Amazon environment, so
                // market links never reach that case.
                if (GPStore) {
                    if (pDEBUG) Log.d("Info", "MOB link is market, PS installed is true")
                    str = "If you like this app please check out our other apps <a href='market://details?id=com.cyvitor.birdsofbritain'>Birds Of Britain</a> and <a href='market://details?id=com.cyvitor.mammalsofbritain'>Mammals Of Britain</a> on Google Play</a>"
                }else{
                    if (isAmazonEnv()) {
                        str = "If you like this app please check out <a href='https://www.amazon.com/gp/mas/dl/android?p=com.cyvitor.birdsofbritain'>Birds Of Britain</a> and <a href='https://www.amazon.com/gp/mas/dl/android?p=com.cyvitor.mammalsofbritain'>Mammals Of Britain</a> on the Amazon App Store</a>"
                    } else {
                        str = "If you like this app please check out <a href='https://play.google.com/store/apps/details?id=com.cyvitor.birdsofbritain'>Birds Of Britain</a> and <a href='https://play.google.com/store/apps/details?id=com.cyvitor.mammalsofbritain'>Mammals Of Britain</a> on Google Play</a>"
                    }
                }

                val dataView = findViewById<TextView>(Common.RID_TEXTVIEW2)
                dataView.setText("Bird Location Data obtained from : BirdLife International Available at: http://www.birdlife.org ")
                // Linkify turns the plain web address in the credit into a clickable link, because
                // this text is not passed through fromHtml.
                Linkify.addLinks(dataView, Linkify.WEB_URLS)

            } else {

                if (GPStore) {
                    if (pDEBUG) Log.d("Info", "MOB link is market, PS installed is true")
                    str = "If you like this app please check out <a href='market://details?id=com.cyvitor.birdsofeurope'>Birds Of Europe</a> and <a href='market://details?id=com.cyvitor.mammalsofbritain'>Mammals Of Britain</a> on Google Play</a>"
                }else{
                    if (isAmazonEnv()) {
                        str = "If you like this app please check out <a href='https://www.amazon.com/gp/mas/dl/android?p=com.cyvitor.birdsofeurope'>Birds Of Europe</a> and <a href='https://www.amazon.com/gp/mas/dl/android?p=com.cyvitor.mammalsofbritain'>Mammals Of Britain</a> on the Amazon App Store</a>"
                    } else {
                        str = "If you like this app please check out <a href='https://play.google.com/store/apps/details?id=com.cyvitor.birdsofeurope'>Birds Of Europe</a> and <a href='https://play.google.com/store/apps/details?id=com.cyvitor.mammalsofbritain'>Mammals Of Britain</a> on Google Play</a>"
                    }
                }

                val dataView = findViewById<TextView>(Common.RID_TEXTVIEW2)
                dataView.setText("Bird Location Data obtained from : BTO/RSPB/BirdWatch Ireland/SOC/WOS 2013. BirdTrack. Available at: www.birdtrack.net (accessed Nov 2013)")
                Linkify.addLinks(dataView, Linkify.WEB_URLS)

            }
        } else {

            if (GPStore) {
                if (pDEBUG) Log.d("Info", "BOB link is market, PS installed is true")
                str = "If you like this app please check out <a href='market://details?id=com.cyvitor.birdsofeurope'>Birds Of Europe</a> and <a href='market://details?id=com.cyvitor.birdsofbritain'>Birds Of Britain</a> on Google Play</a>"
            }else{
                if (isAmazonEnv()) {
                    str = "If you like this app please check out <a href='https://www.amazon.com/gp/mas/dl/android?p=com.cyvitor.birdsofeurope'>Birds Of Europe</a> and <a href='https://www.amazon.com/gp/mas/dl/android?p=com.cyvitor.birdsofbritain'>Birds Of Britain</a> on the Amazon App Store</a>"
                } else {
                    str = "If you like this app please check out <a href='https://play.google.com/store/apps/details?id=com.cyvitor.birdsofeurope'>Birds Of Europe</a> and <a href='https://play.google.com/store/apps/details?id=com.cyvitor.birdsofbritain'>Birds Of Britain</a> on Google Play</a>"
                }
            }

            // Nothing in this branch writes a data credit, so the licence text takes
            // RID_TEXTVIEW2.
            bTxt = findViewById(Common.RID_TEXTVIEW2)
        }

        // fromHtml turns the anchor tags into link spans, and a TextView reacts to taps on links
        // only when it has a movement method.
        textView.text = fromHtml(str)
        textView.movementMethod = CustomLinkMovementMethod.getInstance(this)

        // The licence text contains <br> breaks, so single-line mode is turned off to show them.
        bTxt.setSingleLine(false)
        bTxt.text = fromHtml("Some components of this app are licenced under the <a href='https://www.apache.org/licenses/LICENSE-2.0.html'>Apache License, Version 2</a><br><br>Pinch Out icon designed by <a href='https://www.thenounproject.com/alex.sample'>Alex Sample</a> from the <a href='https://www.thenounproject.com'>Noun Project</a>")

        bTxt.movementMethod = CustomLinkMovementMethod.getInstance(this)

        // MOB can use RID_TEXTVIEW3 because it is not a B value, so its licence went to
        // RID_TEXTVIEW2; every other value uses RID_TEXTVIEW4.
        if (pAppS5.equals("MOB", ignoreCase = true)) {
            textView = findViewById(Common.RID_TEXTVIEW3)
        } else {
            textView = findViewById(Common.RID_TEXTVIEW4)
        }
        str = "Privacy Policy available <a href='" + Common.pPP_URL + "'>here</a><br><br>"
        textView.text = fromHtml(str)
        textView.movementMethod = CustomLinkMovementMethod.getInstance(this)

        if (Global.PADS) {
            val adLayout = findViewById<LinearLayout>(Common.RADMOBLAYOUTI)
            if (Global.PAD_NETWORK == "A") {
                loadAd(adLayout)
            }
        }
        if (pDEBUG) Log.d("Info", "Billing - info " + pNOADSP.substring(0,2))

        // When pNOADSP starts with an, both ad flags are set to true and invalidateOptionsMenu
        // makes the activity rebuild its options menu under the new flags. substring(0, 2) needs
        // at least two characters.
        if(pNOADSP.substring(0,2).contentEquals("an")){
            if (pDEBUG) Log.d("Info", "Billing - Consuming Purchase")
            Global.PADS = true
            Global.pADSC = true
            invalidateOptionsMenu()
        }
    }

    /**
     * WebView.pauseTimers acts on all WebViews in the process, so a throwaway WebView is created
     * just to call it and is then destroyed. The ad is paused before super.onPause.
     */
    public override fun onPause() {

        if (pDEBUG) Log.d("Info", "In onPause")

        // - Pause Web View
        val wv = WebView(this)
        wv.pauseTimers()
        wv.destroy()

        // - Pause Ad
        if (pDEBUG) Log.d("Info", "onPause - Ad - pausing adView")
        adView.pause()

        super.onPause()
    }

    /**
     * Mirrors onPause: super runs first, then WebView timers resume process-wide through a
     * temporary WebView, and the ad resumes only when Global.PADS is set.
     */
    public override fun onResume() {

        super.onResume()

        if (pDEBUG) Log.d("Info", "In onResume")

        // - Re-Active Web View
        val wv = WebView(this)
        wv.resumeTimers()
        wv.destroy()

        // - Re-Active Ad
        if (Global.PADS) {
            if (pDEBUG) Log.d("Info", "onResume - Ad - resuming adView")
            adView.resume()
        }
    }

    companion object {
        /**
         * Returns false at once in an Amazon environment. Otherwise it looks up
         * com.android.vending: a lookup that succeeds means installed, and NameNotFoundException
         * means absent. Other exceptions are not caught here.
         */
        fun isGooglePlayStoreInstalled(context: Context): Boolean {

            if(isAmazonEnv())return false

            return try {
                // Check if Google Play Store is installed or not
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo("com.android.vending",
                        PackageManager.PackageInfoFlags.of(0)
                    )
                }else{
                    context.packageManager.getPackageInfo("com.android.vending", 0)
                }
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
