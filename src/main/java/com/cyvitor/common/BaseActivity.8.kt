package com.cyvitor.common

import android.Manifest
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Build
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.lifecycle.DefaultLifecycleObserver
import com.cyvitor.common.BaseActivity.REGS.*
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.ump.ConsentInformation
import global.Common
import global.Global
import java.io.IOException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.JvmStatic

open class BaseActivity() : AppCompatActivity(), LocationListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        DefaultLifecycleObserver
{

    var timer1: Timer? = null

    @JvmField
    var dialog: AlertDialog? = null

    private var client: FusedLocationProviderClient? = null

    private var consentInformation: ConsentInformation? = null

    private var mLocationRequest: LocationRequest? = null

    var ploc: Location? = null

    private val FASTEST_INTERVAL: Long = 0



    companion object {

        var densityDpi = 0
        var lastAZR: String =  "NONE"


        fun isAnAmazonDevice(): Boolean {
            val manufacturer = Build.MANUFACTURER
            val product = Build.DEVICE

            if (Global.pDEBUG) {
                Log.d(
                    "BaseActivity", "isAnAmazonDevice : $manufacturer $product ${ Build.HARDWARE} ${ Build.MODEL }"
                )
            }

            return manufacturer.lowercase(Locale.getDefault()).contains("amazon")
        }

        fun isAmazonEnv(): Boolean {
            if (Global.pDEBUG) {
                Log.d(
                    "BaseActivity", "isAnAmazonDevice : ${ Build.HARDWARE} ${ Build.MODEL }"
                )
            }
            val platform = Build.MODEL
            // Model string reported under Windows Subsystem for Android.
            return if (platform == "Subsystem for Android(TM)") {
                // windows for android
                true
            } else if (Common.pINSTALLER != null && Common.pINSTALLER!!.length != 0 && (isAnAmazonDevice() || Common.pINSTALLER?.contains("amazon")!!)) {
                true
            } else {
                false
            }
        }

        fun UMPLog(mPreferences: SharedPreferences, consentInformation: ConsentInformation , caller: String  ) {
            var pc = false
            val tcs = mPreferences.getString("IABTCF_TCString", "")
            // Reads 0 when the key has never been written.
            val cmp = mPreferences.getInt("IABTCF_gdprApplies", 0)


            if (Global.pDEBUG) {
                Log.d(
                    "UserMessagingPlatformME",
                    "$caller UMP OK <$cmp : ${consentInformation.consentStatus} : ${consentInformation.canRequestAds()} : ${mPreferences.all.keys}: $tcs>"
                )
            }
            FASend.sendFA("UMP", "request_consent_stat", "$caller UMP OK <$cmp : ${consentInformation.consentStatus} : ${consentInformation.canRequestAds()} : ${mPreferences.all.keys}: $tcs>")

            val allEntries: Map<String, *> = mPreferences.all
            if (Global.pDEBUG) {
                Log.d("UserMessagingPlatformME", "$caller : keys : $allEntries")
            }


            for ((key, value) in allEntries.entries) {
                if (Global.pDEBUG) {
                    Log.d(
                        "UserMessagingPlatformME",
                        "$caller $key : $value"
                    )
                }
            }
            // A string of '0'/'1' flags, one per purpose. If the key is missing or empty, pc stays
            // false and nothing is sent.
            val pc1 = mPreferences.getString("IABTCF_PurposeConsents", "")
            if ((pc1 != null) && (pc1.isNotEmpty())) {
                // Purpose 1 is the first char
                pc = (pc1.first() == '1')
                if (Global.pDEBUG) {
                    Log.d(
                        "UserMessagingPlatformME",
                        "$caller : Personal Ads = $pc"
                    )
                }
                FASend.sendFA("UMP", "request_consent_pers", "$caller : Personal Ads = $pc")
            }
        }




        @Throws(IOException::class)
        fun BOBdecodeSampledBitmapFromUri(context :  Context, path: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
            // First decode with inJustDecodeBounds=true to check dimensions
            var bm: Bitmap? = null
            val options: BitmapFactory.Options = BitmapFactory.Options()
            options.inJustDecodeBounds = true

            // The bounds-only pass returns no bitmap but fills outWidth and outHeight. Its stream
            // is used up, so the asset is opened again for the real decode. A null path throws
            // here.
            BitmapFactory.decodeStream(context.assets.open(path!!), null, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            bm = BitmapFactory.decodeStream(context.assets.open(path),null,options)
            return bm
        }
        fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1
            // Images already within the requested size keep a sample size of 1 and are never
            // upscaled.
            if (height > reqHeight || width > reqWidth) {

                val halfHeight = height / 2
                val halfWidth = width / 2

                // Largest power of 2 that keeps both halved dimensions larger than
                // the requested height and width.
                while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }


        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromHtml( html: String?): Spanned {
            // FROM_HTML_MODE_LEGACY keeps the same parsing as the single-argument call used before
            // API 24.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html,
                Html.FROM_HTML_MODE_LEGACY)!! else Html.fromHtml(html)!!
        }

        @JvmStatic
        fun getRegDet(preg: String): Array<String>
        {

            // Defaults used as the result when no branch overwrites them.
            val rdet =  arrayOf("W" , "N/A")

            val userText: String
            // Enum constants cannot contain a slash, so "N/A" is mapped to the NA constant.
            userText = if (preg == "N/A") "NA" else preg

            if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                return   arrayOf( "EU" , "Europe")
            }


            // valueOf throws IllegalArgumentException for any code not in REGS. Under the BOE
            // setting this is never reached, so any input is accepted there.
            val region = REGS.valueOf(userText)

            when ( region )
            {
                EE -> {
                    rdet[0] = "E"
                    rdet[1] = "Eastern England"
                }
                EM -> {
                    rdet[0] = "E"
                    rdet[1] = "East Midlands"
                }
                NE -> {
                    rdet[0] = "E"
                    rdet[1] = "North East"
                }
                NS -> {
                    rdet[0] = "S"
                    rdet[1] = "North Of Scotland"
                }
                NW ->
                {
                    rdet[0] = "E"
                    rdet[1] = "North West"
                }

                SE -> {
                    rdet[0] = "E"
                    rdet[1] = "South East"
                }
                LO -> {
                    rdet[0] = "E"
                    rdet[1] = "London"
                }
                SW -> {
                    rdet[0] = "E"
                    rdet[1] = "South West"
                }
                WM -> {
                    rdet[0] = "E"
                    rdet[1] = "West Midlands"
                }
                YH -> {
                    rdet[0] = "E"
                    rdet[1] = "Yorkshire/Humberside"
                }
                CS -> {
                    rdet[0] = "S"
                    rdet[1] = "Central Scotland"
                }
                IS -> {
                    rdet[0] = "S"
                    rdet[1] = "Scottish Islands"
                }
                SS -> {
                    rdet[0] = "S"
                    rdet[1] = "Southern Scotland"
                }
                W -> {
                    rdet[0] = "W"
                    rdet[1] = "Wales"
                }
                EW -> {
                    rdet[0] = "W"
                    rdet[1] = "East Wales"
                }
                WW -> {
                    rdet[0] = "W"
                    rdet[1] = "West Wales"
                }
                WA -> {
                    rdet[0] = "W"
                    rdet[1] = "Anglesey"
                }
                IM -> {
                    rdet[0] = "E"
                    rdet[1] = "Isle Of Man"
                }
                IR -> {
                    rdet[0] = "E"
                    rdet[1] = "Northern Ireland"
                }

                else -> rdet[0] = "E"
            }
            return rdet
        }

        fun getCursorFromList(words: List<Word>): Cursor? {
            val columns = arrayOf(
                "_id",
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
            )
            val cursor = MatrixCursor(columns)
            val word: Iterator<Word> = words.iterator()
            // Row ids start at 1. An empty list yields an empty cursor, never null.
            var i = 1
            while (word.hasNext()) {
                val nextword = word.next()
                cursor.newRow()
                    .add("_id", i)
                    .add(SearchManager.SUGGEST_COLUMN_TEXT_1, nextword.getSuggest_text_1())
                    .add(SearchManager.SUGGEST_COLUMN_TEXT_2, nextword.getSuggest_text_2())
                    .add(
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                        nextword.getSuggest_text_1()
                    )
                i++
            }
            return cursor
        }

    }

    // Constant names must match the region codes given to getRegDet exactly, case included.
    enum class REGS {
        EE, EM, NE, NS, NW, SE, LO, SW, WM, YH, CS, IS, SS, W, EW, WW, WA, IM, NA, IR
    }


    abstract inner class LocationResult {
        abstract fun gotLocation( location: Location?)

    }

    inner class MyFusedLocation() {


        var locationResult: LocationResult? = null

        fun getLocation(  result: LocationResult? ) {
            if (Global.pDEBUG) {
                Log.d(
                    "BaseActivity",
                    "In Fused getLocation 0 : Start "
                )
            }

            locationResult = result

           if (Global.pDEBUG) {
                Log.d(
                    "BaseActivity",
                    "In Fused Location, start updates "
                )
            }
            startLocationUpdates()
            timer1 = Timer()
            // One-shot fallback: after 20 s the updates are stopped and the last known location is
            // read instead.
            timer1!!.schedule(GetLastLocation(), 20000)
        }

        private fun startLocationUpdates() {
            // FASTEST_INTERVAL is 0 and is passed as the request interval, asking for updates as
            // often as the provider allows.
            mLocationRequest = LocationRequest.Builder( LocationRequest.PRIORITY_HIGH_ACCURACY , FASTEST_INTERVAL).build()

            if ( PermissionChecker.checkSelfPermission(  applicationContext , Manifest.permission.ACCESS_FINE_LOCATION )
                != PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(  applicationContext , Manifest.permission.ACCESS_COARSE_LOCATION )
                != PermissionChecker.PERMISSION_GRANTED ) {
                 // Without fine or coarse permission, no updates are started, and no permission is
                 // requested here.
                 return
            }
            // client must already be assigned or this throws. Updates are delivered on the main
            // looper.
            client!!.requestLocationUpdates(
                    LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY , FASTEST_INTERVAL).build(),
                    mLocationCallback,
                    Looper.getMainLooper()
            )
        }

        inner class GetLastLocation : TimerTask() {
            override fun run() {
                if ( PermissionChecker.checkSelfPermission(  applicationContext , Manifest.permission.ACCESS_FINE_LOCATION )
                    != PermissionChecker.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(  applicationContext , Manifest.permission.ACCESS_COARSE_LOCATION )
                    != PermissionChecker.PERMISSION_GRANTED ) {

                    // With neither permission granted, the task returns without calling
                    // gotLocation at all, so the caller is never told, not even with null.
                    return
                }
                client!!.removeLocationUpdates(mLocationCallback)
                if (Global.pDEBUG) {
                    Log.d(
                        "BaseActivity",
                        "Calling Fused Last Location "
                    )
                }
                client!!.lastLocation.addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        if (Global.pDEBUG) {
                            Log.d(
                                "BaseActivity",
                                "Fused Last Location " +
                                        location.latitude + " : " + location.longitude + " : " + location.time
                            )
                        }
                        FASend.sendFA("loc_browse", "fused_location", "GetLastLocation OK")

                        ploc = location
                        runOnUiThread(Runnable {
                            // Throws if dialog is null. The address text is refreshed only while
                            // the dialog is on screen.
                            if ( dialog !!.isShowing
                            ) getLocText(ploc!!.latitude , ploc!!.longitude)
                        })
                        locationResult!!.gotLocation(ploc)

                    } else {
                        FASend.sendFA("loc_browse", "fused_location", "GetLastLocation is null")
                        if (Global.pDEBUG) {
                            Log.d(
                                "BaseActivity",
                                "Fused Last Location connected is null"
                            )
                        }
                        FASend.sendFA("loc_browse", "fused_location", "GetLastLocation : No Last Location")
                    }
                }

                // This runs on the timer thread right after the last-location request is issued,
                // while the success listener fires later, so the callback can receive null before
                // a real location arrives.
                locationResult!!.gotLocation(null)
            }
        }
    } // end of MyFusedLocation class



}
