package com.cyvitor.common

import android.app.AlertDialog
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.DefaultLifecycleObserver
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.location.LocationListener
import global.Common
import global.Global
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking

open class BaseActivity : AppCompatActivity(), LocationListener,
    ActivityCompat.OnRequestPermissionsResultCallback, DefaultLifecycleObserver {
    @JvmField
    var dialog: AlertDialog? = null
    private var mTextView: TextView? = null
    private var latitude = 0.0
    private var longitude = 0.0
    private var usedMan = false
    var county: String = "N/A"
    private var locationText = "N/A"
    private var locationOn = true
    private var umStr: String? = "No Internet Connection "
    private var areaCountry: String = ""
    private var aAdArea: String? = ""

    fun getLocText(la: Double, lo: Double) {
        if (Global.pDEBUG) Log.d("BaseActivity", "Location : Entering getLocText, la = $la : lo = $lo")
        // Any earlier dialog is closed first so it doesn't stay stacked under the progress dialog;
        // errors while dismissing are swallowed.
        if (dialog != null) {
            if (dialog!!.isShowing) {
                try {
                    dialog!!.dismiss()
                    if (Global.pDEBUG) Log.d("BaseActivity", "Location : Dismissed loc dialog 1")
                } catch (ignored: Exception) {
                }
            }
        }
        latitude = la
        longitude = lo

        // tdialog lives in the companion object, so it is shared by all instances; the worker
        // thread dismisses it on the UI thread when it finishes.
        tdialog = setDialog("Obtaining location info ....")
        tdialog!!.show()
        val activity: AppCompatActivity = this
        // Geocoder.getFromLocation blocks on the network, so the lookup runs on a worker thread,
        // and every view update goes back through runOnUiThread.
        Thread { //this is a background thread
            var ploc = ""
            var geoCTG: Int
            var geoWorked = true
            var pCustCount: Int
            var post: String? = ""
            var addresses: MutableList<Address>? = null
            // Offline, only findPC is used, and the location counts as usable unless its region
            // comes back as "N/A".
            if (!isNetworkAvailable()) {
                if (Global.pDEBUG) Log.d("BaseActivity", "Location : Before Geocoder, Network not available")
                FASend.sendFA("loc_browse", "calling_findpc", "Network Not Available")
                val resp = findPC(latitude, longitude)
                post = resp[0]
                Common.reg = resp[1].toString()
                county = resp[2]!!
                geoWorked = !Common.reg.equals("N/A", ignoreCase = true)
                usedMan = true
                aAdArea = county
            } else {
                var isDone = false
                geoCTG = 0
                pCustCount = 0
                // Retry the geocoder, stepping the latitude north while no usable postcode is found
                while (!isDone && pCustCount <= 5 && geoCTG < 1) {
                    if (Global.pDEBUG) Log.d("BaseActivity", "Location : Before Geocoder, la = $latitude : lo = $longitude")
                    val geocoder = Geocoder(applicationContext, Locale.getDefault())
                    var worked = true
                    try {
                        addresses = geocoder.getFromLocation(latitude, longitude, 1)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // A single IOException ends the retry loop, because it runs only while
                        // geoCTG < 1.
                        geoCTG++
                        if (Global.pDEBUG) Log.d("BaseActivity", "Location : Error calling Geocoder : $geoCTG")
                        FASend.sendFA("loc_browse", "crash_in_geocoder", "$e : $geoCTG")
                        worked = false
                    }
                    if (worked) {
                        if (!addresses!!.isEmpty()) {
                            val Texif = """City : ${addresses[0].subLocality}
                                Country : ${addresses[0].countryName}
                                Admin Area : ${addresses[0].adminArea}
                                Feature Name : ${addresses[0].featureName}
                                IMP Post Code : $latitude : $longitude : ${addresses[0].postalCode}
                                Sub Admin Area : ${addresses[0].subAdminArea}
                                ThoroughFare : ${addresses[0].thoroughfare}
                                Locality : ${addresses[0].locality}"""
                            post = addresses[0].postalCode
                            aAdArea = addresses[0].subAdminArea
                            if (aAdArea == null) aAdArea = addresses[0].locality
                            if (Global.pDEBUG) Log.d("BaseActivity", "Location : aAdArea = $aAdArea : " + (aAdArea == null))
                            areaCountry = addresses[0].countryName
                            if (Global.pDEBUG) Log.d("BaseActivity", "Location : Textf = \n$Texif : $post : " + addresses[0].postalCode)
                            // For BOE the postcode is never matched against PCLIST: a non-null
                            // postcode ends the loop and region data comes from findPC below,
                            // while a null postcode makes it retry.
                            if (post == null || Global.pAppS5.equals("BOE", ignoreCase = true)) {
                                if (post != null && Global.pAppS5.equals("BOE", ignoreCase = true)) isDone = true
                                if (Global.pDEBUG) Log.d("BaseActivity", "Location : PostCode is null")
                            } else {
                                // Only the part before the first space is kept, e.g. "AB1 2CD"
                                // becomes "AB1", which is the form compared with PCLIST entries.
                                if (post.contains(" ")) post = post.substring(0, post.indexOf(" "))
                                var found = false
                                var cc = 0
                                // cc ends as the index of the first matching entry and is only
                                // read when found is true.
                                for (pc in Common.PCLIST) {
                                    if (pc.pc == post) {
                                        found = true
                                        break
                                    }
                                    cc++
                                }
                                if (Global.pDEBUG) Log.d("BaseActivity", "Location :  : $post : ${if (found) cc else -1}")
                                if (found) {
                                    // The first letter of pAppS5 picks the region column: "B" uses
                                    // bob_region, anything else uses mob_region. substring(0, 1)
                                    // requires pAppS5 to be non-empty.
                                    val ais = Global.pAppS5.substring(0, 1)
                                    Common.reg = if (ais.equals("B", ignoreCase = true)) Common.PCLIST[cc].bob_region else Common.PCLIST[cc].mob_region
                                    county = Common.PCLIST[cc].county
                                    if (Global.pDEBUG) Log.d("BaseActivity", "Location : POSTCODE REGION = ${Common.reg}")
                                    isDone = true
                                } else {
                                    if (Global.pDEBUG) Log.d("BaseActivity", "Location found but no postcode $post")
                                    // An unknown postcode does not end the loop; latitude is
                                    // stepped and the geocoder is asked again.
                                    Common.plocText = post
                                    geoWorked = false
                                }
                            }
                        } else {
                            post = ""
                            if (Global.pDEBUG) Log.d("BaseActivity", "Location : Addresses isEmpty :(")
                        }
                        if (!isDone) {
                            if (Global.pDEBUG) Log.d("BaseActivity", "Location : No address or postcode, incrementing lat")
                            // Each miss moves the point 0.01 degrees north. After six misses
                            // pCustCount is 6, the loop stops, and findPC receives a latitude 0.06
                            // north of the original.
                            latitude += 0.01
                            pCustCount++
                        }
                    } else {
                        post = ""
                    }
                }
                // BOE always goes through findPC, even after the geocoder found an address; other
                // app variants only do so after an error or six misses.
                if (geoCTG >= 1 || pCustCount > 5 || Global.pAppS5.equals("BOE", ignoreCase = true)) {
                    if (!Global.pAppS5.equals("BOE", ignoreCase = true)) {
                        if (Global.pDEBUG) Log.d("BaseActivity", "Location : Geocoder failed to connect, calling findPC")
                        FASend.sendFA("loc_browse", "calling_findpc", "Geocoder failed")
                    }
                    val resp = findPC(latitude, longitude)
                    post = resp[0]
                    county = resp[2]!!
                    Common.reg = resp[1].toString()
                    if (Global.pDEBUG) Log.d("BaseActivity", "Location : findPC result : $post : $county : ${Common.reg} : $areaCountry")
                    // aAdArea falls back to the findPC county when the geocoder gave neither a
                    // sub-admin area nor a locality.
                    if (aAdArea != null) {
                        if (aAdArea!!.isEmpty()) aAdArea = county
                    } else {
                        aAdArea = county
                    }
                    // For BOE the displayed county becomes the geocoder's country name, which
                    // stays empty if no address was ever returned.
                    if (Global.pAppS5.equals("BOE", ignoreCase = true)) county = areaCountry
                    if (Common.reg.equals("N/A", ignoreCase = true)) geoWorked = false
                    usedMan = true
                    umStr = "Device Geocoder Service Call failed "
                }
            }
            var rd = getRegDet(Common.reg)
            ploc = "$post : ${rd[1]}"
            Common.plocText = ploc
            if (Global.pDEBUG) Log.d("BaseActivity", "Location : Text = $ploc |" + ploc.substring(0, 1) + "| " + ploc.equals("N/A", ignoreCase = true))
            if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                val data = DbGetData()
                data.setContext(activity)
                val time = System.currentTimeMillis()
                // runBlocking holds the worker thread until WLLIST is loaded, so the list is
                // filled before results are shown.
                runBlocking {
                    data.loadWLList()
                }
                val tttime = System.currentTimeMillis() - time
                if (Global.pDEBUG) Log.d("BaseActivity", "WLLLIST : " + Common.WLLIST.size + " : " + tttime)
            }
            if (!geoWorked) {
                activity.runOnUiThread {
                    showResults("*", Common.pTypeF, Common.pexcR, county, false)
                    locationText = if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                        "Browse Location - Location outside Europe, showing ALL "
                    } else {
                        "Browse Location - Location outside GB, showing ALL "
                    }
                    mTextView!!.text = locationText
                    FASend.sendFA("loc_browse", "loc_not_in_AppArea", Common.plocText)
                }
            } else {
                if (Common.plocText.substring(0, 1).equals(" ", ignoreCase = true)) {
                    activity.runOnUiThread {
                        showResults("*", Common.pTypeF, Common.pexcR, county, false)
                        locationText = "Browse Location - No location found (NO LOCATION INFO), showing ALL "
                        mTextView!!.text = locationText
                        Toast.makeText(applicationContext, "Cannot get location info", Toast.LENGTH_LONG).show()
                        FASend.sendFA("loc_browse", "loc_not_found", "Geocoder call failed")
                    }
                } else {
                    activity.runOnUiThread {
                        showResults("*", Common.pTypeF, Common.pexcR, county, false)
                        // "w" with Locale.UK gives the week of the year. Week 18 matches two
                        // ranges, and the later assignment wins, so it shows "late Spring/Summer".
                        // A week 53 matches no range and leaves season empty.
                        val week = SimpleDateFormat("w", Locale.UK).format(Date())
                        val wn = Integer.valueOf(week)
                        var season = ""
                        if (wn >= 1 && wn <= 9) season = "Winter"
                        if (wn >= 10 && wn <= 18) season = "Spring Passage"
                        if (wn in 18..27) season = "late Spring/Summer"
                        if (wn in 28..36) season = "Summer"
                        if (wn in 37..45) season = "Autumn Passage"
                        if (wn in 46..52) season = "late Autumn/Winter"
                        if (Global.pDEBUG) Log.d("BaseActivity", "Location : Week now = $week : $season")
                        val ais = Global.pAppS5.substring(0, 1)
                        if (ais.equals("B", ignoreCase = true)) {
                            locationText = if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                                "Browse Location - your location is : $aAdArea - $areaCountry in $season"
                            } else {
                                "Browse Location - your location is : " + Common.plocText + " in " + season
                            }
                            // The result count is read after showResults has run in this same
                            // block.
                            mTextView!!.text = locationText + " : " + Common.PCACount + " results"
                        } else {
                            locationText = "Browse Location - your location is : " + Common.plocText
                            mTextView!!.text = locationText + " : " + Common.PCACount + " results"
                        }
                        rd = getRegDet(Common.reg)
                        if (Global.pDEBUG) Log.d("BaseActivity", "Location : RegDet 1 = " + rd[1])
                        FASend.sendFA("loc_browse", "loc_found", rd[1])
                        // The manual-lookup toast is shown only outside BOE, even though BOE
                        // always sets usedMan.
                        if (usedMan) {
                            if (!Global.pAppS5.equals("BOE", ignoreCase = true)) {
                                Toast.makeText(applicationContext, "$umStr - used manual location lookup (may be less exact)", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }
            activity.runOnUiThread {
                if (tdialog!!.isShowing) {
                    try {
                        tdialog!!.dismiss()
                    } catch (ignored: IllegalArgumentException) {
                    }
                }
            }
        }.start()
    }

    /**
     * Only the first grant result of request 200 is checked; 0 and -1 are
     * PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (Global.pDEBUG) Log.d("BaseActivity", "In onRequestPermissionsResult 1 $requestCode : ${grantResults.size}")
        if (grantResults.isNotEmpty()) {
            if (requestCode == 200) {
                if (grantResults[0] == 0) {
                    if (Global.pDEBUG) Log.d("BaseActivity", "In onRequestPermissionsResult 2 $requestCode : ${grantResults[0]} : 0")
                    FASend.sendFA("loc_browse", "loc_permission", "Location Permissions granted")
                    locationOn = true
                    // Once permission is granted, the location check starts again.
                    checkLocationPerms(applicationContext)
                } else if (grantResults[0] == -1) {
                    if (Global.pDEBUG) Log.d("BaseActivity", "In onRequestPermissionsResult 3 $requestCode : ${grantResults[0]} : 0")
                    FASend.sendFA("loc_browse", "loc_permission", "Location Permissions denied")
                    Toast.makeText(applicationContext, "Location Permission not granted - Browse Location not available (permission can be changed in Settings->Apps if you require this functionality)", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    @JvmOverloads
    fun loadAd(lo: LinearLayout, reload: Boolean = false) {
        if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
            // A reload adds nothing, so repeated calls don't add a second AdView to the same
            // layout.
            if (!reload) {
                val builder = AdRequest.Builder()
                val ad_request = builder.build()
                AdView(this).run {
                    adUnitId = "ca-app-pub-0000000000000000/0000000000"
                    setAdSize(AdSize.BANNER)
                    lo.addView(this)
                    loadAd(ad_request)
                }
            }
        }
    }

    override fun onLocationChanged(location: Location) {
    }

    companion object {
        private var tdialog: AlertDialog? = null

        @JvmStatic
        fun getRegDet(preg: String): Array<String> {
            if (Global.pDEBUG) Log.d("BaseActivity", "Location :  : $preg")
            val resp = arrayOf("NA", "NA")
            when (preg) {
                "SW" -> {
                    resp[0] = Global.SW
                    resp[1] = Global.pAppTitle
                }
                "SWI" -> {
                    resp[0] = Global.SWI
                    resp[1] = Global.pAppTitle
                }
                "SE" -> {
                    resp[0] = Global.SE
                    resp[1] = Global.pAppTitle
                }
                "EE" -> {
                    resp[0] = Global.EE
                    resp[1] = Global.pAppTitle
                }
                "MM" -> {
                    resp[0] = Global.MM
                    resp[1] = Global.pAppTitle
                }
                "NW" -> {
                    resp[0] = Global.NW
                    resp[1] = Global.pAppTitle
                }
                "NE" -> {
                    resp[0] = Global.NE
                    resp[1] = Global.pAppTitle
                }
                "N/A" -> {
                    resp[0] = "N/A"
                    resp[1] = "N/A"
                }
                else -> {
                    resp[0] = Global.pWholeUK
                    resp[1] = Global.pAppTitle
                }
            }
            return resp
        }

        @JvmStatic
        fun fromHtml(html: String?): Spanned {
            // API 24 and above needs the flags overload; older releases only have the deprecated
            // one-argument form.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION") Html.fromHtml(html)
            }
        }
    }
}
