package com.cyvitor.common

import android.app.Activity
import android.app.AlertDialog
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.amazon.iap.IapManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.ump.ConsentInformation

import global.Common
import global.Global
import java.util.Timer
import org.json.JSONException
import org.json.JSONObject

open class BaseActivity : AppCompatActivity(), LocationListener, ActivityCompat.OnRequestPermissionsResultCallback, DefaultLifecycleObserver {

    private var pGPConn = false
    private var loopCount = 0
    lateinit var adReq: AdRequest
    private var lastVer: String? = null
    open var lo: LinearLayout? = null
    lateinit var adView: AdView
    @JvmField
    var dialog: AlertDialog? = null
    private var client: FusedLocationProviderClient? = null

    private var mCheckBox: CheckBox? = null
    private var mSpinner: Spinner? = null
    var mTextView: TextView? = null
    private var mTextViewF: TextView? = null
    private var cSpinner: Spinner? = null
    private var mListView: RecyclerView? = null
    private var mLocationRequest: LocationRequest? = null
    var timer1: Timer? = null

    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * 2000 ms, i.e. at most one fused update every 2 seconds.
     */
    private val FASTEST_INTERVAL:Long = 2000

    var ploc: Location? = null
    private var iapManager: IapManager? = null
    var allsh = false
    var inMain = false

    private var usedMan = false
    private var thisVer: String? = null
    var userIsInteracting = false
    var county = "N/A"
    private var locationText = "N/A"
    var pLocOn = true
    private var umStr = "No Internet Connection "
    lateinit var billingViewModel: BillingViewModel
    private var consentInformation: ConsentInformation? = null
    private var areaCountry = ""
    private var aAdArea = ""

    /**
     * Preferences file name shared by every screen that reads LASTVER, PUPD and PUPDL.
     */
    val PREFS_NAME = global.Global.pAppS5  + "Prefs"

    var locationResult: LocationResult = object : LocationResult() {
        override fun gotLocation(location: Location?) {
            if (Global.pDEBUG) Log.d(TAG, "Entered gotLocation : $location")
            // dismiss can throw when the window is already detached, so failures are ignored and
            // location handling still proceeds.
            if ((dialog != null) && dialog!!.isShowing) {
                try {
                    dialog!!.dismiss()
                    if (Global.pDEBUG) Log.d(TAG, "Dismissed loc dialog 1")
                } catch (_: Exception) {
                }
            }
            if (location == null) {
                // showResults and the TextView update must run on the UI thread, because
                // gotLocation can be called from another thread.
                runOnUiThread {
                    if (Global.pDEBUG) Log.d(TAG, "NO LOCATION")
                    showResults("*", Common.pTypeF, Common.pexcR, county, false)
                    locationText = "Browse Location - No location found, showing ALL "
                    mTextView!!.text = locationText
                    FASend.sendFA("loc_browse", "loc_not_found", "No location from providers")
                }
            }
        }
    }
        /**
         * The getter is public; the setter is private, so only this class can replace the handler.
         */
        private set

    /**
     * Each location in a batch cancels timer1, is delivered through locationResult and
     * unsubscribes this callback. dialog, timer1 and client must be set before updates are
     * requested, or the !! calls throw.
     */
    private var mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(result: com.google.android.gms.location.LocationResult) {
            for (location in result.locations) {
                if (Global.pDEBUG) Log.d(
                    TAG,
                    "In New getLocation listenerFused : Location Changed : " + location.latitude + " " + location.longitude
                )
                // A location text is only looked up while the location dialog is still on screen.
                if (dialog!!.isShowing) {
                    getLocText(location.latitude, location.longitude)
                }
                timer1!!.cancel()
                locationResult.gotLocation(location)
                client!!.removeLocationUpdates(this)
            }
        }
    }


    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)

    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)

    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)

    }

    fun ParseUpdates(ut:String) {
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var jsonIn: JSONObject? = null
        try {
            jsonIn = JSONObject(ut)
            val vl: String
            // An empty object counts as "nothing new" and only extends umStr. Prefs and AMem stay
            // as they were.
            if (jsonIn.length() > 0) {
                // "VER" is split on "CD" and the second piece kept, so "abcCD5.1" stores "5.1" as
                // LASTVER. A value without "CD" has no second piece, and that error is not a
                // JSONException.
                vl = jsonIn.getString("VER").split("CD").toTypedArray()[1]
                AMem.puUpd = jsonIn.getString("UPD")
                AMem.ppUpd = jsonIn.getString("PUPD")
                val ifc = AMem.ifCur
                for (i in ifc) {
                    i.current = 0
                }
                umStr = "Updates Downloaded"
                val prefEditor = prefs.edit()
                prefEditor.putString("LASTVER", vl)
                prefEditor.putString("PUPD", AMem.ppUpd)
                prefEditor.putString("PUPDL", AMem.puUpd)
                // apply() writes to disk asynchronously. The in-memory prefs change immediately.
                prefEditor.apply()
                umStr += "\n- New Version "
                AMem.pFNew = true
            } else {
                umStr += " Nothing New "
            }
        } catch (_: JSONException) { }
    }
    val billingClientLifecycle: BillingClientLifecycle
        get() = BillingClientLifecycle.getInstance(this)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (global.Global.pDEBUG) Log.d(TAG, "In mInf : " + menu + " : " + global.Global.pADS)
        val menuInflater = menuInflater
        if (!global.Global.pADS) {
            menuInflater.inflate(Common.ROPTIONS_MENU_NA, menu)
        } else {
            menuInflater.inflate(Common.ROPTIONS_MENU_A, menu)
        }
        return true
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // adMobInit runs before super.onCreate, so adView exists before any subclass onCreate body
        // runs.
        adMobInit()
        super.onCreate(savedInstanceState)
    }

    fun PackageManager.getPackageInfoCompat(packageName: String,
                                            flags: Int = 0): PackageInfo {
        // API 33 added the PackageInfoFlags overload. Older releases only have the int-flags form.
        return if (Build.VERSION.SDK_INT >= 33) {
            getPackageInfo(packageName,
                PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            getPackageInfo(packageName, flags)
        }
    }
    fun adMobInit() {
        if (global.Global.pDEBUG) Log.d(TAG, "loadAd base OnCreate : " + global.Global.pADS + " : " + this::adView.isInitialized)

        MobileAds.initialize(this)
        // The guard keeps one AdView per activity instance, even if adMobInit is called again.
        if (!this::adView.isInitialized) {
            adView = AdView(context)
            adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            if (global.Global.pDEBUG) Log.d(TAG, "In loadAd base -  NOT INITIALIZED")
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // The banner width is in dp, pixels divided by density: 1080 px at density 2.75 gives
            // 392.
            var adWidth = (outMetrics.widthPixels / density).toInt()
            // On API 30+ the current window bounds replace the display width, so a split-screen
            // window gets a narrower banner.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = windowManager.currentWindowMetrics
                adWidth = resources.displayMetrics.density.let {
                    windowMetrics.bounds.width() /
                            it
                }.toInt()
            }
            adView.adSize =
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
            if (global.Global.pDEBUG) Log.d(
                TAG,
                "adMS loadAd base adWidth : " + global.Global.pADS + " : " + adWidth + " : " + adView.adSize
            )
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // This runs every time the menu is shown, and pADS can change between calls. Clearing
        // first stops items being inflated twice.
        menu.clear()
        if (global.Global.pDEBUG) Log.d(TAG, "In mInf prepOpt : " + menu + " : " + global.Global.pADS)
        val menuInflater = menuInflater
        if (!global.Global.pADS) menuInflater.inflate(Common.ROPTIONS_MENU_NA, menu) else menuInflater.inflate(Common.ROPTIONS_MENU_A, menu)
        setMenuFColor(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    fun setMenuFColor(menu: Menu) {
        // Menu titles are recoloured white only on API 28 and above. Older releases keep the theme
        // colour.
        if (Build.VERSION.SDK_INT > 27) {
            for (i in 0 until menu.size()) {
                val menuItem = menu.getItem(i)
                val title = menuItem!!.title.toString()
                val s = SpannableString(title)
                s.setSpan(
                    ForegroundColorSpan(Color.WHITE), 0, s.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                menuItem.title = s
                if (global.Global.pDEBUG) Log.d(TAG, "In mFC prepOpt items : " + menuItem.title + " : ")
            }
        }
    }

    // Called when an options item has been selected by the user.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (global.Global.pDEBUG) Log.d(TAG, "In MenuSelected")
        val mIntent: Intent
        if (item.itemId == Common.RID_SEARCH) {
            FASend.sendFA("ui_action", "search_action", "MENU_SEARCH")
            onSearchRequested()
            return true
        }
        if (item.itemId == Common.RID_INFO) {
            mIntent = Intent(this, Info::class.java)
            startActivity(mIntent)
            return true
        }
        if (item.itemId == Common.RID_SETTINGS) {
            mIntent = Intent(this, Settings::class.java)
            startActivity(mIntent)
            return true
        }
        if (item.itemId == Common.RID_FILTERS) {
            mIntent = Intent(this, Filters::class.java)
            startActivity(mIntent)
            return true
        }
        // Without a billingViewModel the item falls through and false is returned, leaving the
        // selection unhandled.
        if (item.itemId == Common.RID_GONOADS) {
            if (this::billingViewModel.isInitialized) {
                bnaCALLER = "Menu"
                billingViewModel.buyNOAds(global.Global.pNOADSP)
                return true
            }
        }
        return false
    }

    public override fun onStart() {
        super.onStart()
        if (actionBar != null) {
            actionBar!!.setBackgroundDrawable(null)
            actionBar!!.setDisplayShowHomeEnabled(false)
        }
    }

    public override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        if (global.Global.pDEBUG) Log.d(TAG, "In onDestroy")
        if (adView != null) {
            adView.destroy()
            if (global.Global.pDEBUG) Log.d(TAG, "In onDestroy - destroying AdView")
        }
        super.onDestroy()
    }

    public override fun onPause() {
        if (global.Global.pDEBUG) Log.d(TAG, "In onPause")
        if ((dialog != null) && dialog!!.isShowing) {
            try {
                if (global.Global.pDEBUG) Log.d(TAG, "In onPause dismissing dialog")
                dialog!!.dismiss()
            } catch (_: IllegalArgumentException) {
            }
        }
        // pauseTimers acts on every WebView in the process, so a fresh instance is enough to pause
        // them all.
        val webView = WebView(this)
        webView.pauseTimers()
        if (adView != null) {
            if (global.Global.pDEBUG) Log.d(TAG, "onPause - Ad - pausing adView")
            adView.pause()
        }
        super.onPause()
    }

    public override fun onResume() {
        if (global.Global.pDEBUG) Log.d(TAG, "In onResume (Billing) " + global.Global.pADSC)
        if (global.Global.pADSC) {
            invalidateOptionsMenu()
            val webView = WebView(this)
            webView.pauseTimers()
            if (adView != null) {
                if (global.Global.pDEBUG) Log.d(TAG, "onResume (Billing) - Ad - resuming adView")
                adView.pause()
                adView.visibility = View.GONE
            }
        }
        super.onResume()
    }

    override fun onSearchRequested(): Boolean {
        if (global.Global.pDEBUG) Log.d(TAG, "In onSearchRequested showResults : " + Common.wLIST.size)
        // The type filter is reset to "All" before every search.
        Common.pTypeF = "All"
        super.onSearchRequested()
        return true
    }

    abstract inner class LocationResult {
        abstract fun gotLocation(location: Location?)
    }

    companion object {
        const val TAG = "BaseActivity"
        @JvmField
        var BActivity : Activity? = null
        var densityDpi = 0
        @JvmField
        var mBackupManager: BackupManager? = null
        private var tdialog: AlertDialog? = null
        private var lastAZR = "NONE"
        @JvmField
        var bnaCALLER = "Menu"

        fun showToast(message: String,nFilter:String) {
            if (BActivity != null) {
                val noInternet = BActivity!!.findViewById<TextView?>(Common.RID_NO_INTERNET)
                // The message is not shown while AMem.pAshowing is set, but the tap-to-hide
                // listener is still attached.
                if ((noInternet != null) && !AMem.pAshowing) {
                    noInternet.text = message
                    noInternet.visibility = View.VISIBLE
                }
                if (noInternet != null) {
                    noInternet.setOnClickListener {
                        noInternet.visibility = View.GONE
                    }
                }
                // Hide the banner ad and collapse its space
                var adv = BActivity!!.findViewById<AdView?>(Common.RID_AD_VIEW)
                if (adv != null) {
                    var adCC: ViewGroup.LayoutParams
                    adCC = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) adv.layoutParams else null!!
                    adv.visibility = View.GONE
                    // A height of 0 together with GONE frees the banner's space in the layout.
                    adCC.height = 0
                    (BActivity as? BaseActivity)?.mTextView?.layoutParams = adCC
                }
            }
        }

        fun getResID(resName: String, c: Class<*>): Int {
            return try {
                val idField = c.getDeclaredField(resName)
                // The field is static, so the object passed to getInt is ignored. Any lookup
                // failure returns -1, which callers must check for.
                idField.getInt(idField)
            } catch (e: Exception) {
                Log.e(TAG, "Cannot load res ID", e)
                -1
            }
        }
    }
}
