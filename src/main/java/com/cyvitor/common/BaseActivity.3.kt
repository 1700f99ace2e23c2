package com.cyvitor.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.DefaultLifecycleObserver
import com.amazon.device.iap.PurchasingService
import com.amazon.iap.IapManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationListener
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

import global.Common
import global.Global

import java.io.IOException
import kotlin.math.abs

// Last Amazon no-ads state seen, shared across activity instances
private var lastAZR = "NONE"

open class BaseActivity : AppCompatActivity(), LocationListener, ActivityCompat.OnRequestPermissionsResultCallback, DefaultLifecycleObserver {
    private var iapManager: IapManager? = null
    private var mCheckBox: CheckBox? = null
    lateinit var adView: AdView
    lateinit var adReq: AdRequest
    private lateinit var consentInformation: ConsentInformation

    private var county = "N/A"
    private var pLocOn = true

    fun onResumeMain() {
        // Call the 'activate' method in onResume()
        if (isAmazonEnv() && !Global.PAMZ_ONCE) {
            iapManager!!.activate()
            if (Global.pDEBUG) Log.i("BaseActivity", "onResume: call Amazon getUserData")
            PurchasingService.getUserData()
            if (Global.pDEBUG) Log.d("BaseActivity", "onResume: call Amazon getPurchaseUpdates false")
            PurchasingService.getPurchaseUpdates(false)
        }
        // The checkbox state is mirrored into pexcR as "Y" or "N" before the list refresh below
        // uses it.
        if (mCheckBox != null) {
            val isCurrentlyChecked = mCheckBox!!.isChecked
            if (isCurrentlyChecked) Common.pexcR = "Y"
            else Common.pexcR = "N"
        }
        if (Global.pDEBUG) Log.d("BaseActivity", "In Main onResume (Billing) : " + Common.buttC + " : " + Common.pexcR + " : " + Common.PTypeF + " : " + county + " : " + Common.reg)
        // The list is refreshed once per flag. "BL" refreshes only while pLocOn is set, and the
        // flag is cleared either way.
        if (Common.PFL_REF) {
            if (Common.buttC == "B") {
                showFiltersDesc()
                Common.pQuery = ""
                showResults("*", Common.PTypeF, Common.pexcR, county, false)
            }
            if (Common.buttC == "BL") {
                if (pLocOn) {
                    showFiltersDesc()

                    Common.pQuery = ""
                    showResults("*", Common.PTypeF, Common.pexcR, county, false)
                }
            }
            Common.PFL_REF = false
        }

        if (Global.pDEBUG) Log.d("BaseActivity", "In onResume")
        // resumeTimers affects every WebView in the process, so a throwaway instance is enough.
        WebView(this).resumeTimers()
        if (::adView.isInitialized && Global.PADS) {
            if (Global.pDEBUG) Log.d("BaseActivity", "onResume - Ad - resuming adView")
            adView.resume()
        }
        // Play services status is recorded only outside the Amazon environment.
        if (!isAmazonEnv()) {
            @SuppressLint("RestrictedApi") val status = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this)
            Common.PGPStatus = status
        }
    }


    fun loadAd(lo: LinearLayout, hide: Boolean = false) {

        if (Global.pDEBUG) Log.d("BaseActivity", "In loadAd -  " + Global.PADS + " : " + Global.PAMZ_ONCE + " : " + ::adView.isInitialized)

        // Nothing loads until setNoAds has settled the no-ads state and ads are on. By then adView
        // must be initialized, or the lateinit access throws.
        if (Global.PADS && Global.PAMZ_ONCE) {
            if (Global.pDEBUG) Log.d("BaseActivity", "LoadAd wvLoad : " + " : " + adView.parent)
            // A view can have only one parent, so adView is detached from any earlier layout
            // before being added to lo; addView would throw otherwise.
            if (adView.parent == null) lo.addView(adView)
            else {
                val vg = adView.parent as ViewGroup
                val vgindex = vg.indexOfChild(adView)
                if (Global.pDEBUG) Log.d("BaseActivity", "LoadAd wvLoad 2 : " + " : " + vgindex)
                vg.removeView(adView)
                lo.addView(adView)
            }
            adView.adListener = AdMobAdListener(this, adView)
            // The request is built once and reused, so the personalised choice made at the first
            // load holds for later loads.
            if (!::adReq.isInitialized) {
                if (!Global.PADMOB_PS_ADS) {
                    if (Global.pDEBUG) Log.d("BaseActivity", "AdMobC - requesting NON-PERSONALISED ADS")
                    val requestConfiguration = RequestConfiguration.Builder()
                        .setTestDeviceIds(Common.PTestDeviceIds)
                        .build()
                    MobileAds.setRequestConfiguration(requestConfiguration)
                    adReq = AdRequest.Builder()
                        .addKeyword(Global.PADMOB_KW)
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, getNonPersonalizedAdsBundle())
                        .build()
                } else {
                    if (Global.pDEBUG) Log.d("BaseActivity", "AdMobC - requesting PERSONALISED ADS")
                    val requestConfiguration = RequestConfiguration.Builder()
                        .setTestDeviceIds(Common.PTestDeviceIds)
                        .build()
                    MobileAds.setRequestConfiguration(requestConfiguration)
                    adReq = AdRequest.Builder()
                        .addKeyword(Global.PADMOB_KW)
                        .build()
                }
            }
            adView.loadAd(adReq)
            // With hide set, the ad still loads but is not shown.
            if (hide) {
                if (Global.pDEBUG) Log.d("BaseActivity", "In loadAd - hiding adView " + Global.PADSC)
                adView.visibility = View.GONE
            }
        }
    }

    fun setNoAds(noAdsPurchased: Boolean, dets: String) {
        if (Global.pDEBUG) Log.i("BaseActivity", "In setNoAds 0 : $noAdsPurchased : " + Thread.getDefaultUncaughtExceptionHandler() + " : " + Thread.currentThread().uncaughtExceptionHandler)
        // Set on every call, even when nothing below changes.
        Global.PAMZ_AV = true
        var curAZR = "FALSE"
        if (noAdsPurchased) curAZR = "TRUE"
        if (Global.pDEBUG) Log.d("BaseActivity", "In setNoAds change/first 1 : $lastAZR : $curAZR : ${Global.PAMZ_ONCE}")
        // Runs on the first call and on any later call whose state differs from that first one.
        // Repeated identical reports do nothing here.
        if (lastAZR.equals("NONE", ignoreCase = true) || !lastAZR.equals(
                curAZR,
                ignoreCase = true
            )
        ) {
            if (Global.pDEBUG) Log.d("BaseActivity", "In setNoAds change/first 2 : $lastAZR : $curAZR")
            Global.PAMZ_ONCE = true
            if (noAdsPurchased) {
                FASend.sendFA(
                    "inapp_billing",
                    "on_load_amz_noads_purchased",
                    Common.PDD + " : " + dets
                )
                Global.PADS = false
                Global.PADSC = true
                invalidateOptionsMenu()
            } else {
                FASend.sendFA(
                    "inapp_billing",
                    "on_load_amz_noads_not_purchased",
                    Common.PDD + " : " + dets
                )
                // Ads and the consent flow start only when an ad network is configured.
                if (!Global.PAD_NETWORK.equals("N/A", ignoreCase = true)) {
                    Global.PADS = true
                    UMPConsent()
                }
            }
        }
        // lastAZR is written only once, so later calls compare against the first state seen, not
        // the previous one.
        if (lastAZR.contentEquals("NONE")) lastAZR = if (noAdsPurchased) "TRUE" else "FALSE"
    }


    fun showAMZMessage(message: String) {
        if (Global.pDEBUG) Log.d("BaseActivity", "Enter showAMZMessage ")
        // User cancellations skip the toast but are still reported.
        if (!message.contains("cancelled")) Toast.makeText(
            applicationContext,
            "Couldn't make Amazon Store in app Purchase - $message", Toast.LENGTH_LONG
        ).show()
        FASend.sendFA("inapp_billing", "inapp_amazon_error_message", message)
    }

    /**
     * Load an image from assets folder, resized to requested width/height.
     *
     * @param path      The path to the image in assets folder.
     * @param reqWidth  The required output width.
     * @param reqHeight The required output height.
     */
    @Throws(IOException::class)
    open fun decodeSampledBitmapFromUri(
        path: String?, reqWidth: Int,
        reqHeight: Int
    ): Bitmap? {

        // First decode with inJustDecodeBounds=true to check dimensions
        var bitmap: Bitmap?
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, this returns null and only fills the dimensions. The asset
        // is opened again because the first stream is consumed.
        bitmap = BitmapFactory.decodeStream(assets.open(path!!), null, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        bitmap = BitmapFactory.decodeStream(assets.open(path), null, options)

        return bitmap

    }

    fun setDialog(text: String?): AlertDialog {
        val mDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView: View = inflater.inflate(Common.RLAYOUT_PROGVIEW, null)
        mDialogBuilder.setView(dialogView)

        // The dialog is returned unshown; the caller shows and dismisses it.
        val alertDialog: AlertDialog = mDialogBuilder.create()

        val mTextPD: TextView = dialogView.findViewById(Common.RID_TEXTPD)
        mTextPD.text = text
        return alertDialog
    }

    fun getContext(): Context {
        return this
    }

    private fun getNonPersonalizedAdsBundle(): Bundle {
        val extras = Bundle()
        // Setting "npa" to "1" asks AdMob for non-personalised ads.
        extras.putString("npa", "1")
        return extras
    }

    fun UMPConsent() {
        val params = ConsentRequestParameters.Builder().build()
        val activity: Activity = this
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                // When no form is available, no status is handled and nothing is logged.
                if (consentInformation.isConsentFormAvailable) {
                    when (consentInformation.consentStatus) {
                        ConsentInformation.ConsentStatus.OBTAINED -> {
                            FASend.sendFA("UMP", "request_consent_stat", "NA_OBT")
                            UMPLog(
                                getSharedPreferences(
                                    applicationContext.packageName + "_preferences",
                                    Context.MODE_PRIVATE
                                ), consentInformation, "BA2"
                            )
                            if (Global.pDEBUG) Log.d("UserMessagingPlatformME", "3")

                            // Clears stored consent so the form is asked for again on a later
                            // call.
                            if (Common.PCONSUME) consentInformation.reset()
                        }
                        ConsentInformation.ConsentStatus.REQUIRED -> {
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity,
                                {
                                    val prefs = getSharedPreferences(
                                        applicationContext.packageName + "_preferences",
                                        Context.MODE_PRIVATE
                                    )
                                    UMPLog(prefs, consentInformation, "BA1")
                                    if (consentInformation.canRequestAds()) {
                                        FASend.sendFA("UMP", "request_consent_stat", "CR_ADS")
                                        // Ads are initialised only on this path, after the form
                                        // closes with ads allowed.
                                        MobileAds.initialize(this) {}
                                        return@loadAndShowConsentFormIfRequired
                                    } else {
                                        if (Global.pDEBUG) Log.d("UserMessagingPlatformME", "Cannot request Ads")
                                        FASend.sendFA("UMP", "request_consent_stat", "CR_ADS_FALSE")
                                    }
                                }
                            )
                        }
                        ConsentInformation.ConsentStatus.UNKNOWN -> {
                            FASend.sendFA("UMP", "request_consent_stat", "UNKNOWN")
                        }
                        ConsentInformation.ConsentStatus.NOT_REQUIRED -> {
                            run {
                                FASend.sendFA("UMP", "request_consent_stat", "NA_OBT")
                                UMPLog(
                                    getSharedPreferences(
                                        applicationContext.packageName + "_preferences",
                                        Context.MODE_PRIVATE
                                    ), consentInformation, "BA2"
                                )
                                if (Global.pDEBUG) Log.d("UserMessagingPlatformME", "3")

                                if (Common.PCONSUME) consentInformation.reset()
                            }
                        }
                    }
                }
            },
            {
                    formError ->  // Handle the error
                Log.d("UserMessagingPlatform", "ERROR " + formError.message)
                FASend.sendFA("UMP", "request_consent_error", formError.message)
            })
    }

    private fun findPC(la: Double, lo: Double): Array<String> {
        if (Global.pDEBUG) Log.d("BaseActivity", "In findPC 0 : " + Common.PCLIST.size)
        var mindiff = 1.0
        var ori = 0.5
        // Inside this area, the first match closer than mindist is kept
        var mindist = 0.0
        if (Global.PAppS5.equals("BOE", ignoreCase = true)) {
            if (lo < -5 && lo > -8 && la > 53 && la < 55) {
                mindiff = 4.0
                ori = 3.0
                mindist = 1.0
            } else {
                mindiff = 4.0
                ori = 3.0
            }
        }
        // With an empty list or no entry in range, the result is "", "N/A", "N/A", and pCtry is
        // still set to "N/A".
        var pc = ""
        var reg = "N/A"
        var cty = "N/A"
        val c = Common.PCLIST.size
        for (i in 0 until c) {
            val diflat = abs(la - Common.PCLIST.get(i).latitude.toDouble())
            val diflong = abs(lo - Common.PCLIST.get(i).longitude.toDouble())
            if (Global.pDEBUG) Log.d(
                "BaseActivity",
                "findPC 1 lat " + diflat + " : " + diflong + " : " + Common.PCLIST.get(i).bob_region + " : " + la + " : " + lo
            )
            if (Global.pDEBUG) Log.d("BaseActivity", "In findPC 1a : diff = " + diflat + " = " + ori + " = " + diflong + " = " + ori)
            // Only entries within ori degrees on both axes count. Closeness is the sum of the two
            // differences, not a true distance; by default that is a box of 0.5 degrees and a sum
            // under 1.0.
            if ((diflat <= ori) && (diflong <= ori)) {
                if (Global.pDEBUG) Log.d("BaseActivity", "In findPC 1b : diff = " + diflat + " = " + ori + " = " + diflong + " = " + ori)
                val difa = diflat + diflong
                if (difa < mindiff) {
                    // Once mindiff drops below mindist, no later entry can replace the match.
                    // Example inside the area, where mindist is 1.0: sums of 2.5, 0.8 and 0.2 keep
                    // 2.5, then 0.8, and 0.2 is skipped because mindiff is already 0.8. With
                    // mindist 0.0 the closest entry always wins.
                    if (mindiff >= mindist) {
                        pc = Common.PCLIST.get(i).pc
                        // The first character of PAppS5 picks the region column: "B" uses
                        // bob_region, anything else uses mob_region.
                        val pcsub = Global.PAppS5.substring(0, 1)
                        if (pcsub.equals("B", ignoreCase = true)) reg =
                            Common.PCLIST.get(i).bob_region
                        else reg = Common.PCLIST.get(i).mob_region
                        cty = Common.PCLIST.get(i).county
                        if (Global.pDEBUG) Log.d("BaseActivity", "In findPC 2 : " + "diff = " + difa + " : " + difa + " : " + pc + " : " + reg + ": " + la + " : " + lo)
                        mindiff = difa
                    }
                }
            }
        }
        val regDet = getRegDet(reg)
        if (Global.pDEBUG) Log.d("BaseActivity", "In findPC O : " + pc + " : " + reg + " : " + cty + " : " + regDet[1])
        FASend.sendFA("loc_browse", "findpc_result", "$reg : $cty")

        Common.pCtry = cty
        return arrayOf(pc, reg, cty)

    }

}
