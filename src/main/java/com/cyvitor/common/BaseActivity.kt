/*
 * Hosts the shared startup, search, browse-by-location, ad and billing logic that subclasses drive
 * by calling onCreateMain and onResumeMain. onCreateMain reads preference and version state, fills
 * Common.WLIST from the database and picks Amazon or Google billing. It then either forwards a
 * view intent, shows search results, or shows the splash with its three buttons. The browse
 * buttons lead to showMain, which may get a fix through MyFusedLocation or MyLocation; getLocText
 * turns that fix into a region and county on a background thread, then calls showResults on the UI
 * thread. showResults asks getWordMatches to build and run a SQL query into Common.WLIST and hands
 * the list to WordListAdapter. Much of the state lives in Common and Global statics, so the order
 * of these calls decides which filters, region and ad flags each query and screen sees.
 */
package com.cyvitor.common

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.SearchManager
import android.app.backup.BackupManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SimpleSQLiteQuery
import com.amazon.device.iap.PurchasingService
import com.amazon.iap.IapManager
import com.amazon.iap.IapPurchasingListener
import com.cyvitor.common.BaseActivity.REGS.*
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.Priority
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.sbstrm.appirater.Appirater_Multi_Market

import global.Common
import global.Common.RID_CB1
import global.Common.RID_IMAGEVIEW1
import global.Common.RID_LIST
import global.Common.RID_SPINNER1
import global.Common.RID_SPINNERCTR
import global.Common.RID_SPLIMGATR
import global.Common.RID_TEXT
import global.Common.RID_TEXTF
import global.Common.RLAYOUT_MAIN_ADS
import global.Common.RLAYOUT_MAIN_BOE
import global.Common.RLAYOUT_MAIN_BOEL
import global.Common.RLAYOUT_SPLASH
import global.Common.isTablet
import global.Common.lpCtry
import global.Common.lpCtrySel
import global.Common.lpTypeF
import global.Common.pCtry
import global.Common.pDr
import global.Common.pGOOGBOK
import global.Common.pGPStatus
import global.Common.pTypeF
import global.Common.pexcR
import global.Global
import global.Global.PADS
import global.Global.pADS_SP
import global.Global.PAD_NETWORK
import global.Global.pAppS5
import global.Global.pDEBUG
import global.Global.pLinkText
import global.Global.pNOADSP
import global.Global.spCTRY
import global.Global.spFAMILIES
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject

/**
 * Base class for the application's activities.
 *
 * Shared base activity. Its startup work runs only when a subclass calls onCreateMain().
 *
 * Base screen that wires the three main buttons and decides whether location-based browsing can go
 * ahead.
 */
open class BaseActivity : AppCompatActivity(), LocationListener, ActivityCompat.OnRequestPermissionsResultCallback, DefaultLifecycleObserver {

    // flag for GPS connection status
    private var pGPConn = false
    private var loopCount = 0
    /**
     * Built on the first loadAd call that shows ads and reused for every later load, so a change
     * to Global.PADMOB_PS_ADS after that does not change this activity's requests.
     */
    lateinit var adReq: AdRequest
    /**
     * Version string stored under "<pAppS5>_VER" on the previous run. "0" means none was stored,
     * which onCreateMain treats as a first install, and a value containing "D" switches on debug
     * logging and Common.pCONSUME.
     */
    private var lastVer: String? = null
    open var lo: LinearLayout? = null
    /**
     * The single banner, created once per instance by adMobInit and moved between layouts by
     * loadAd; onPause, onResume and onDestroy pause, hide or destroy it.
     */
    lateinit var adView: AdView
    /**
     * Progress dialog shown by showMain while a location fix is awaited. The location callbacks
     * call getLocText only while it is still showing, and every dismiss sits in a try block
     * because the window may already be detached.
     */
    @JvmField
    var dialog: AlertDialog? = null
    /**
     * Fused location client set in onCreateMain; MyFusedLocation and mLocationCallback dereference
     * it with !!, so the Play services location path needs onCreateMain to have run first.
     */
    private var client: FusedLocationProviderClient? = null

    /**
     * Checkbox bound to Common.pexcR: checked gives "Y", which getWordMatches turns into an extra
     * addval8 = "C" condition.
     */
    private var mCheckBox: CheckBox? = null
    private var mSpinner: Spinner? = null
    var mTextView: TextView? = null
    /**
     * Filter summary line, filled and resized by showFiltersDesc and hidden when no filter is
     * chosen.
     */
    private var mTextViewF: TextView? = null
    /**
     * Country spinner on the BOE screen without location; its selection becomes Common.pCtry,
     * which the BOE query joins on.
     */
    private var cSpinner: Spinner? = null
    /*
        The list displaying the results.
        */
    private var mListView: RecyclerView? = null
    private var mLocationRequest: LocationRequest? = null
    /**
     * Fallback timer of the fused lookup. mLocationCallback cancels it when a live fix arrives
     * first; MyLocation keeps its own timer1.
     */
    var timer1: Timer? = null

    /**
     * Working copy of the fix used by getLocText. Its background thread raises latitude by 0.01 on
     * each geocoder miss, so after five misses it is 0.05 degrees north of the real fix.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Interval in milliseconds (2 s) passed to LocationRequest.Builder, both for the settings
     * check and for the fused updates.
     */
    private val FASTEST_INTERVAL:Long = 2000

    /**
     * Most recent fix chosen by the last-location fallbacks; the getLocText calls they post read
     * it later on the UI thread.
     */
    var ploc: Location? = null
    /**
     * Created only in onCreateMain's Amazon branch. onResumeMain uses it under the same condition:
     * an Amazon environment with PAMZ_ONCE still false.
     */
    private var iapManager: IapManager? = null
    /**
     * Set to true wherever a results screen has been put up: browse, browse by location and
     * search.
     */
    var allsh = false
    /**
     * True after showMain and false after showSplash.
     */
    var inMain = false

    /**
     * Set when the region came from findPC rather than a geocoder postcode match. The final UI
     * step in getLocText then adds a "manual location lookup" toast outside BOE.
     */
    private var usedMan = false
    /**
     * Starts as the stored version and is replaced by the installed versionName. onCreateMain
     * compares it with lastVer to detect first runs and upgrades, then stores it.
     */
    private var thisVer: String? = null
    var userIsInteracting = false
    /**
     * County, or for BOE the geocoder country name, from the last location lookup; it stays "N/A"
     * until a lookup sets it. It is passed to showResults and used as the second region argument
     * of the MOB browse queries.
     */
    var county = "N/A"
    /**
     * Header text for browse by location. "N/A" means no location browse has run, so showResults
     * writes its own search or browse count; text containing "ALL" is shown unchanged; any other
     * text gets ": <count> results" appended.
     */
    private var locationText = "N/A"
    // flag for Location
    var pLocOn = true
    /**
     * Prefix for the manual-lookup toast in getLocText; ParseUpdates and the findPC fallback
     * rewrite it.
     */
    private var umStr: String? = "No Internet Connection "
    /**
     * Initialized only outside the Amazon environment, in onCreateMain; the options menu handler
     * checks isInitialized before using it.
     */
    lateinit var billingViewModel: BillingViewModel
    /**
     * Replaced on each UMPConsent call and read by that call's callbacks.
     */
    private lateinit var consentInformation: ConsentInformation
    /**
     * Country name from the last geocoder address; BOE uses it as the county and in the header
     * text.
     */
    private var areaCountry: String = ""
    /**
     * Area name for the BOE header: subAdminArea, else locality, else the findPC county when it is
     * still null or empty.
     */
    private var aAdArea: String? = ""
    private var cl = 0

    /**
     * Preferences file name shared by every screen that reads LASTVER, PUPD and PUPDL.
     * Shared preferences file name, built from Global.pAppS5 with "Prefs" appended.
     */
    val PREFS_NAME = global.Global.pAppS5  + "Prefs"

    /**
     * Receives the fix from showMain's lookups. Only the null case does work here, because the
     * caller has already passed any real fix to getLocText, which fills the header. View changes
     * go through runOnUiThread because the timer fallbacks call this on a Timer thread.
     */
    var locationResult: LocationResult = object : LocationResult() {
        override fun gotLocation(location: Location?) {
            if (Global.pDEBUG) Log.d(TAG, "Entered gotLocation : $location")
            // The progress dialog is closed first whatever the outcome; an exception from dismiss
            // on a detached window is swallowed.
            if ((dialog != null) && dialog!!.isShowing) {
                try {
                    dialog!!.dismiss()
                    if (Global.pDEBUG) Log.d(TAG, "Dismissed loc dialog 1")
                } catch (_: Exception) {
                }
            }
            if (location == null) {
                runOnUiThread {
                    if (Global.pDEBUG) Log.d(TAG, "NO LOCATION")
                    // With no fix at all, every entry ("*") is listed with the current type filter
                    // and the header says so.
                    showResults("*", Common.pTypeF, Common.pexcR, county, false)
                    locationText = "Browse Location - No location found, showing ALL "
                    mTextView!!.text = locationText
                    FASend.sendFA("loc_browse", "loc_not_found", "No location from providers")
                }
            }
        }
    }
        private set

    /**
     * Receives fused updates on the main looper. The first location looks up its text if the
     * dialog still shows, cancels the 20 s fallback timer and goes to locationResult. The callback
     * then unregisters itself, so later updates do not repeat the lookup.
     */
    private var mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(result: com.google.android.gms.location.LocationResult) {
            for (location in result.locations) {
                if (Global.pDEBUG) Log.d(
                    TAG,
                    "In New getLocation listenerFused : Location Changed : " + location.latitude + " " + location.longitude
                )
                // getLocText dismisses the dialog, so this check stops a second update in the same
                // batch from starting another lookup.
                if (dialog!!.isShowing) {
                    getLocText(location.latitude, location.longitude)
                }
                timer1!!.cancel()
                locationResult.gotLocation(location)
                client!!.removeLocationUpdates(this)
            }
        }
    }


    /**
     * These observer callbacks add nothing to the interface defaults; the qualified super calls
     * the DefaultLifecycleObserver versions rather than AppCompatActivity's.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onCreate(owner)

    }

    override fun onDestroy(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onDestroy(owner)

    }

    override fun onPause(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onPause(owner)

    }

    override fun onResume(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onResume(owner)

    }

    override fun onStart(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStart(owner)

    }

    override fun onStop(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStop(owner)

    }

    /**
     * Applies an update description in JSON. It stores the new version and the UPD and PUPD values
     * in AMem and in PREFS_NAME, clears current on every AMem.ifCur entry and sets AMem.pFNew. A
     * missing key throws JSONException and stops processing at that point, before anything is
     * written to preferences; umStr then keeps its earlier text.
     */
    fun ParseUpdates(ut:String) {
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var jsonIn: JSONObject? = null
        try {
            jsonIn = JSONObject(ut)
            val vl: String
            if (jsonIn.length() > 0) {
                // "VER" is split on "CD" and the second piece kept, so "abcCD5.1" stores "5.1" as
                // LASTVER. A value without "CD" has no second piece, and the update is dropped like
                // malformed JSON.
                vl = jsonIn.getString("VER").split("CD").toTypedArray()[1]
                AMem.puUpd = jsonIn.getString("UPD")
                AMem.ppUpd = jsonIn.getString("PUPD")
                for (i in AMem.ifCur) {
                    i.current = 0
                }
                // On success umStr becomes "Updates Downloaded\n- New Version ", replacing its
                // earlier text rather than appending to it.
                umStr = "Updates Downloaded"
                val prefEditor = prefs.edit()
                prefEditor.putString("LASTVER", vl)
                prefEditor.putString("PUPD", AMem.ppUpd)
                prefEditor.putString("PUPDL", AMem.puUpd)
                prefEditor.apply()
                umStr += "\n- New Version "
                AMem.pFNew = true
            } else {
                // An empty object only appends to umStr; stored versions and AMem stay as they
                // were.
                umStr += " Nothing New "
            }
        } catch (_: JSONException) { } catch (_: IndexOutOfBoundsException) { }
    }
    /**
     * Fetched through BillingClientLifecycle.getInstance on every read. onCreateMain adds it as a
     * lifecycle observer and launches billing flows on it.
     */
    val billingClientLifecycle: BillingClientLifecycle
        get() = BillingClientLifecycle.getInstance(this)

    /**
     * onPrepareOptionsMenu inflates the menu again every time it is shown, so the choice made here
     * only covers the first display.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (global.Global.pDEBUG) Log.d(TAG, "In mInf : " + menu + " : " + global.Global.PADS)
        if (!global.Global.PADS) {
            menuInflater.inflate(Common.ROPTIONS_MENU_NA, menu)
        } else {
            menuInflater.inflate(Common.ROPTIONS_MENU_A, menu)
        }
        return true
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // adMobInit runs before super.onCreate, so adView already exists when control returns to a
        // subclass that goes on to call onCreateMain or loadAd.
        adMobInit()
        super<AppCompatActivity>.onCreate(savedInstanceState)
    }

    /**
     * API 33 and above need the PackageInfoFlags overload, while older versions take int flags.
     * Both throw PackageManager.NameNotFoundException when the package is not installed.
     */
    fun PackageManager.getPackageInfoCompat(packageName: String,
                                            flags: Int = 0): PackageInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName,
                PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            getPackageInfo(packageName, flags)
        }
    }
    /**
     * Initializes the Mobile Ads SDK and, once per activity instance, builds an anchored adaptive
     * banner sized to the window width in dp. onCreate and the search path of onCreateMain both
     * call it, and the isInitialized check keeps the second call from replacing the banner.
     */
    fun adMobInit() {
        if (global.Global.pDEBUG) Log.d(TAG, "loadAd base OnCreate : " + global.Global.PADS + " : " + this::adView.isInitialized)

        MobileAds.initialize(this)
        if (!this::adView.isInitialized) {
            adView = AdView(getContext())
            adView.adUnitId = Global.pAD_UNIT_ID
            if (global.Global.pDEBUG) Log.d(TAG, "In loadAd base -  NOT INITIALIZED")
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // Width in dp comes from the display metrics; for example, 1080 px at density 2.625
            // gives 411 dp.
            var adWidth = (outMetrics.widthPixels / density).toInt()
            // On API 30 and above the current window bounds are used instead, so a split-screen
            // window gets a banner that matches its own width.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = windowManager.currentWindowMetrics
                adWidth = resources.displayMetrics.density.let {
                    windowMetrics.bounds.width() /
                            it
                }.toInt()
            }
            // The anchored adaptive size depends on the current orientation and on the width just
            // computed.
            adView.adSize =
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
            if (global.Global.pDEBUG) Log.d(
                TAG,
                "adMS loadAd base adWidth : " + global.Global.PADS + " : " + adWidth + " : " + adView.adSize
            )
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // This runs every time the menu is shown, and PADS can change between calls. Clearing
        // first stops items being inflated twice.
        menu.clear()
        if (global.Global.pDEBUG) Log.d(TAG, "In mInf prepOpt : " + menu + " : " + global.Global.PADS)
        if (!global.Global.PADS) menuInflater.inflate(Common.ROPTIONS_MENU_NA, menu) else menuInflater.inflate(Common.ROPTIONS_MENU_A, menu)
        // Each fresh inflate produces plain titles, so they are recoloured on every prepare.
        setMenuFColor(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Wraps every menu title in a white ForegroundColorSpan over its full length. This only
     * happens on API 28 and above (greater than O_MR1, which is 27).
     */
    fun setMenuFColor(menu: Menu) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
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
            // A search from the menu marks buttC "S" and raises the same search request as the
            // third splash button.
            Common.buttC = "S"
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
        // Buying no-ads needs billingViewModel, which exists only outside the Amazon environment;
        // without it the item falls through and returns false. bnaCALLER records that the purchase
        // came from the menu.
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
        super<AppCompatActivity>.onStart()
        // This styles the framework action bar, not the AppCompat one; when the theme has none,
        // actionBar is null and nothing changes.
        if (actionBar != null) {
            actionBar!!.setBackgroundDrawable(null)
            actionBar!!.setDisplayShowHomeEnabled(false)
        }
    }

    public override fun onStop() {
        super<AppCompatActivity>.onStop()
    }

    override fun onDestroy() {
        if (global.Global.pDEBUG) Log.d(TAG, "In onDestroy")
        // adView was built by adMobInit in onCreate, so it is initialized by the time this runs
        // and the banner is released here.
        if (adView != null) {
            adView.destroy()
            if (global.Global.pDEBUG) Log.d(TAG, "In onDestroy - destroying AdView")
        }
        super<AppCompatActivity>.onDestroy()
    }

    public override fun onPause() {
        if (global.Global.pDEBUG) Log.d(TAG, "In onPause")
        // A showing location dialog is dismissed before pausing; an IllegalArgumentException from
        // a detached window is ignored.
        if ((dialog != null) && dialog!!.isShowing) {
            try {
                if (global.Global.pDEBUG) Log.d(TAG, "In onPause dismissing dialog")
                dialog!!.dismiss()
            } catch (_: IllegalArgumentException) {
            }
        }
        // WebView.pauseTimers acts on every WebView in the process, so a temporary instance is
        // created only to reach it and is destroyed at once. onResumeMain resumes the timers the
        // same way.
        val webView = WebView(this)
        webView.pauseTimers()
        webView.destroy()
        if (adView != null) {
            if (global.Global.pDEBUG) Log.d(TAG, "onPause - Ad - pausing adView")
            adView.pause()
        }
        super<AppCompatActivity>.onPause()
    }

    public override fun onResume() {
        if (global.Global.pDEBUG) Log.d(TAG, "In onResume (Billing) " + global.Global.pADSC)
        // Once Global.pADSC is set (by setNoAds after a no-ads purchase), each resume refreshes
        // the menu and pauses and hides the banner, so a purchase made elsewhere takes effect on
        // return.
        if (global.Global.pADSC) {
            invalidateOptionsMenu()
            val webView = WebView(this)
            webView.pauseTimers()
            webView.destroy()
            if (adView != null) {
                if (global.Global.pDEBUG) Log.d(TAG, "onResume (Billing) - Ad - resuming adView")
                adView.pause()
                adView.visibility = View.GONE
            }
        }
        super<AppCompatActivity>.onResume()
    }

    override fun onSearchRequested(): Boolean {
        if (global.Global.pDEBUG) Log.d(TAG, "In onSearchRequested showResults : " + Common.WLIST.size)
        // Every search starts with no type filter: pTypeF "All" becomes filter "*" with condition
        // addval6 != ?. True is returned whatever the framework call reports.
        Common.pTypeF = "All"
        super.onSearchRequested()
        return true
    }

    /**
     * Callback type handed to MyLocation.getLocation to receive a fix.
     * gotLocation may be called from a listener or from the timer thread, and with null when no
     * fix is available.
     */
    inner abstract class LocationResult {
        abstract fun gotLocation(location: Location?)
    }

    /**
     * Startup sequence that subclasses call from their onCreate, after adMobInit and
     * super.onCreate have run. It updates launch counters and the analytics opt-in, works out
     * install or upgrade state from stored and installed versions, sets the ad and billing mode
     * and fills Common.WLIST synchronously. It then picks the screen from the intent action:
     * ACTION_VIEW hands off to WordActivity and finishes, ACTION_SEARCH shows results, and
     * anything else shows the splash with its buttons.
     */
    fun onCreateMain() {

        val settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        if (Global.pDEBUG) Log.d("BaseActivity", "BOUGHT now Settings : " + settings.all + " |")

        // CM defaults to true. TL counts launches, so a stored 4 becomes pTL 5 and is written
        // back.
        Common.PCM = settings.getBoolean("CM", true)
        Common.pTL = settings.getInt("TL", 0) + 1

        settings.edit().putInt("TL", Common.pTL).apply()

        // Tells the backup service that preferences changed; the same call follows each later
        // write of flags that matter.
        BackupManager(this).dataChanged()

        if (Global.pDEBUG) Log.d("BaseActivity", "GA_OK = " + settings.getBoolean("GA_OK", true))

        // GA_OK defaults to true, so analytics stays on unless it was set false in an earlier run.
        if (!settings.getBoolean("GA_OK", true)) {

            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false)
        } else {

            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)

            if (!Global.pAppS5.equals("BOE", ignoreCase = true)) {

                val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.UK)

                var d: Date? = null

                try {

                    d = sdf.parse("31/10/2019")

                } catch (e: ParseException) {
                    e.printStackTrace()

                }
                // Compare the current date with the parsed one; the result is not used
                Date().after(d)

            }

        }

        // The stored version is read first and copied to lastVer, so the previous run's version
        // survives after thisVer is replaced with the installed one.
        thisVer = settings.getString(Global.pAppS5 + "_VER", "0")

        lastVer = thisVer

        var pInfo: PackageInfo? = null
        try
        {

            pInfo = packageManager.getPackageInfoCompat(packageName, 0)

            thisVer = pInfo!!.versionName

        } catch (e: PackageManager.NameNotFoundException) {

            e.printStackTrace()
        }

        // Global.pDEBUG and Common.pCONSUME are static, so a stored version containing "D" keeps
        // them on for the rest of the process.
        if (lastVer != null && lastVer!!.contains("D")) {

            Global.pDEBUG = true

            @Suppress("KotlinConstantConditions")
            Common.pCONSUME = true

        }

        if (Global.pDEBUG) {

            val appTheme = if (pInfo != null && pInfo.applicationInfo != null) {
                pInfo.applicationInfo.theme

            } else {
                0
            }

            Log.d("BaseActivity", "LastVer = " + lastVer + " ; thisVer = " + thisVer + " ; " + appTheme)

        }

        // Get BOE State

        if (Global.pAppS5.equals("BOE", ignoreCase = true) && !lastVer.equals(thisVer, ignoreCase = true)) {

            if (Global.pDEBUG) Log.d("BaseActivity", "BOE BOUGHT Install/Upgrade :  : " + lastVer + " : " + thisVer)

            // An upgrade of BOE from 1.0.0 grants the bought flag, which the next block honours by
            // turning ads off.
            if (lastVer.equals("1.0.0", ignoreCase = true)) {

                FASend.sendFA("upgrade_event", "boe_upgrade", "1.0.0 upgrade - had bought")

                settings.edit().putBoolean(Global.pAppS5 + "_BOUGHT", true).apply()
                BackupManager(this).dataChanged()

            }

        }

        if (Global.pAppS5.equals("BOE", ignoreCase = true)) {

            // For BOE a stored bought flag sets Global.PADS to false here; the billing branch
            // further down assigns PADS again.
            if (settings.getBoolean(Global.pAppS5 + "_BOUGHT", false)) {

                if (Global.pDEBUG) Log.d("BaseActivity", "BOE BOUGHT !!  :  : " + lastVer + " : " + thisVer)

                FASend.sendFA("inapp_billing", "boe_bought", "User had bought")
                Global.PADS = false

            }
        }


        // The splash drawable is loaded from assets only once per process, after which pFL is
        // cleared; loadAssetImage gives null when the asset cannot be opened.
        if (Common.pFL) {

            if (Global.pDEBUG) Log.d("BaseActivity", "Loading pDr")

            @Suppress("DEPRECATION")
            Common.pDr = loadAssetImage(Global.pAppS3)

            Common.pFL = false
        }

        // Static handle used by the companion's showToast; it points at the most recent activity
        // that ran onCreateMain.
        BActivity = this


        val metrics = resources.displayMetrics

        densityDpi = metrics.densityDpi

        if (Global.pDEBUG) Log.d("BaseActivity", "Setting adMS to B")

        // Tablet means a smallest width of 600 dp or more. It chooses result layouts, ad heights
        // and button text sizes.
        Common.isTablet = isTabletDeviceN(applicationContext)

        if (Global.pDEBUG)
            Log.d("BaseActivity", "Density DPI = " + densityDpi + " : isTablet = " + Common.isTablet + " : " + applicationContext.resources.configuration.smallestScreenWidthDp)

        val packageInfo = packageManager.getPackageInfoCompat(packageName, 0)

        // Installer value: "DEBUG" or "Not Set" without package info, the fixed
        // "com.amazon.venezia" when Global.pAMZT is set, otherwise what the platform recorded.
        // isAmazonEnv reads this value, so it has to be set before the billing branch below.
        if (packageInfo == null)

            if (Global.pDEBUG)

                Common.pINSTALLER = "DEBUG"

            else

                Common.pINSTALLER = "Not Set"

        else if (Global.pAMZT)

            Common.pINSTALLER = "com.amazon.venezia"

        else
            try {

                // API 30 and above use getInstallSourceInfo; older versions use
                // getInstallerPackageName, where a null result becomes the string "null" through
                // toString(). Any exception records "--".
                Common.pINSTALLER = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    packageManager

                            .getInstallSourceInfo(

                                    applicationContext.packageName

                            )
                            .installingPackageName

                } else {

                    packageManager.getInstallerPackageName(packageName).toString()
                }

            } catch (e: Exception) {

                Common.pINSTALLER = "--"

                e.printStackTrace()
            }


        if (Global.pDEBUG) Log.i("BaseActivity", "pINSTALLER = " + Common.pINSTALLER)

        val dbGet = DbGetData()

        dbGet.setContext(this)

        val startT = System.currentTimeMillis()

        // This blocks the calling (UI) thread until loadOnCreateMainLists returns, so Common.WLIST is
        // filled before any layout is set.
        runBlocking {

            loadOnCreateMainLists(dbGet)
        }

        val elapsedT = System.currentTimeMillis() - startT

        if (Global.pDEBUG)
            Log.d("BaseActivity", "WLIST : " + Common.WLIST.size + " : " +
                    TimeUnit.MILLISECONDS.toSeconds(elapsedT).toDouble()
            )

        // Lets Appirater count this launch, with OnCreateMainRatingButtonListener as its listener.
        Appirater_Multi_Market.appLaunched(this, OnCreateMainRatingButtonListener())

        // The Amazon listener registers only while PAMZ_ONCE is false. Ads go off before
        // registration.
        if (isAmazonEnv() && !Global.PAMZ_ONCE) {

            val apiAvailability = GoogleApiAvailability.getInstance()

            val available = apiAvailability.isGooglePlayServicesAvailable(this)



            if (Global.pDEBUG) Log.i("BaseActivity", "On Create calling Am In App Listener " + Common.pINSTALLER + " : " + available)

            // IapManager is created and its listener registered only while PAMZ_ONCE is false.
            // setNoAds sets PAMZ_ONCE, after which this branch and onResumeMain's Amazon calls are
            // skipped.
            iapManager = IapManager(this)

            val listener = IapPurchasingListener(iapManager)

            if (Global.pDEBUG) Log.d("BaseActivity", "onCreate: registering PurchasingListener")

            Global.PADS = false

            PurchasingService.registerListener(applicationContext, listener)

        } else if (!isAmazonEnv()) {

            // Outside Amazon, PAMZ_ONCE is set and ads turn on. Google billing is then wired to
            // this activity's lifecycle.
            Global.PAMZ_ONCE = true
            Global.PADS = true

            // Observe the lifecycle of the BillingClient.

            lifecycleOwner()?.lifecycle?.addObserver(billingClientLifecycle)

            // BillingViewModel.

            billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

            // A non-null buyEvent value holds billing flow parameters and launches the purchase
            // flow with this activity as host; the observer is tied to this activity's lifecycle.
            billingViewModel.buyEvent.observe(this, Observer { params ->

                if (params != null) {
                    billingClientLifecycle.launchBillingFlow(this@BaseActivity, params)
                }
            })

        }

        // Created in every environment, but MyFusedLocation only uses it when Play services
        // reported SUCCESS.
        client = LocationServices.getFusedLocationProviderClient(this)

        // The first-run flag defaults to true, so a fresh install or cleared data enters the block
        // below.
        val firstT = settings.getBoolean(Global.pAppS5 + "_FT", true)

        // Entered on first run, on any version change, or when no version was stored. For example,
        // lastVer "2.1" with installed "2.2" counts as an upgrade: the splash shows, the upgrade
        // events are sent, and "2.2" is stored so the next launch skips this block.
        if (firstT ||

                !lastVer.equals(thisVer, ignoreCase = true) ||
                lastVer.equals("0", ignoreCase = true)
        ) {

            // Get BOE State

            if (Global.pAppS5.equals("BOE", ignoreCase = true)) {

                val bghtBOE = settings.getBoolean(Global.pAppS5 + "_BOUGHT", false)

                FASend.sendFA("inapp_billing", "boe_bought", "Install - " + bghtBOE + " : " + settings.all)

                if (Global.pDEBUG) Log.d("BaseActivity", "BOE BOUGHT App is loading First time : " + bghtBOE + " : " + lastVer + " : " + thisVer + " : " + settings.all + "|")

                // For BOE a missing bought flag is written as an explicit false, so the key is
                // present in the backed-up preferences.
                if (!bghtBOE) {
                    settings.edit().putBoolean(Global.pAppS5 + "_BOUGHT", false).apply()
                    BackupManager(this).dataChanged()
                } else {

                    FASend.sendFA("inapp_billing", "boe_bought", "reinstall - had bought")

                }

            }

            if (Global.pDEBUG) Log.d("BaseActivity", "App loading First time : " + lastVer + " : " + thisVer + " : " +
                    settings.getBoolean(Global.pAppS5 + "_FT", true)
            )


            if (lastVer.equals("0", ignoreCase = true)) {

                FASend.sendFA("first_load", "start_db_load", "DB Load Started")

            } else {

                FASend.sendFA("upgrade_event", "start_upgrade", "Upgrade to " + thisVer + " from " + lastVer)
            }

            // The splash set here is replaced by the main layout a few steps later; only the
            // default intent path at the end shows it again.
            showSplash()

            if (!lastVer.equals("0", ignoreCase = true)) {

                FASend.sendFA("upgrade_event", "end_upgrade", "Upgrade to " + thisVer + " from " + lastVer + " ended, loop count = " + cl)

            }


            if (Global.pDEBUG) Log.d("BaseActivity", "Before PutVer  = " + settings.getString(Global.pAppS5 + "_VER", "0") + " :" + thisVer)

            settings.edit().putBoolean(Global.pAppS5 + "_FT", false).apply()
            // Storing thisVer makes lastVer equal thisVer on the next launch, which ends the
            // first-run path.
            settings.edit().putString(Global.pAppS5 + "_VER", thisVer).apply()

            // A fresh install (lastVer "0") stores GA_OK as true and enables collection.
            if (lastVer.equals("0", ignoreCase = true)) {

                if (Global.pDEBUG) Log.d("BaseActivity", "Setting GA Opt out to false as first load")

                settings.edit().putBoolean("GA_OK", true).apply()
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)

            }

            BackupManager(this).dataChanged()

            if (Global.pDEBUG) Log.d("BaseActivity", "After PutVer  = " + settings.getString(Global.pAppS5 + "_VER", "0"))

        }

        if (Global.pDEBUG) Log.d("BaseActivity", "Package Installer = " + Common.pINSTALLER)

        FASend.sendFA("inapp_billing", "app_installer", Common.pINSTALLER)

        // BOE uses its own main layout; the other apps use the layout with the ad container.
        if (Global.pAppS5.equals("BOE", ignoreCase = true))
            setContentView(Common.RLAYOUT_MAIN_BOE)
        else
            setContentView(Common.RLAYOUT_MAIN_ADS)

        val mIntent = intent

        if (Global.pDEBUG) Log.d("BaseActivity", "Intent now : " + mIntent.action)

        // The intent data is forwarded unchanged to WordActivity, and this activity finishes so it
        // is not left on the back stack.
        if (mIntent.action == Intent.ACTION_VIEW) {

            val wordIntent = Intent(this, WordActivity::class.java)

            wordIntent.data = mIntent.data

            if (Global.pDEBUG)
                Log.d("BaseActivity", "SEARCH SUGGEST STATE : dbReady = , Query = " +
                        mIntent.action + " : " + mIntent.extras + " : " + mIntent.data
                )

            startActivity(wordIntent)
            finish()

        } else if (Intent.ACTION_SEARCH == mIntent.action) {

            // The banner already exists at this point, so this call only initializes MobileAds
            // again.
            adMobInit()

            // With Common.pSrch false, results go into whatever layout is current, without the
            // search layout or its checkbox.
            if (!Common.pSrch) {

                val query = mIntent.getStringExtra(SearchManager.QUERY)

                if (Global.pDEBUG) Log.d("BaseActivity", "SEARCH STATE : dbReady = , Query = $query")

                if (query != null) {

                    showResults(query, Common.pTypeF, Common.pexcR, county, true)

                }

            } else {

                setContentView(Common.rLAYOUT_MAIN_SEARCH)

                Common.pQuery = mIntent.getStringExtra(SearchManager.QUERY)

                if (Global.pDEBUG) Log.d("BaseActivity", "pQuery is |" + Common.pQuery + "|")

                // ACT_ONCE records only the first kind of action ever taken; later actions leave
                // it as it is.
                if (settings.getString("ACT_ONCE", "N").equals("N", ignoreCase = true)) {

                    settings.edit().putString("ACT_ONCE", "SEARCH").apply()
                    FASend.sendFA("ui_action", "first_activity", "DB FA - SEARCH GENERAL")

                }

                FASend.sendFA("ui_action", "search_action", Common.pQuery)

                mTextView = findViewById<TextView>(Common.RID_TEXT)
                mCheckBox = findViewById<CheckBox>(Common.RID_CB1)

                // Search starts with the exclusion box unchecked and pexcR "N", so all entries
                // match until the user ticks it.
                mCheckBox?.isChecked = false

                Common.pexcR = "N"

                mCheckBox?.setOnCheckedChangeListener { _, isChecked ->

                    if (Global.pDEBUG) Log.d("BaseActivity", "isChecked = $isChecked")

                    if (isChecked) {

                        Common.pexcR = "Y"

                    } else
                        Common.pexcR = "N"

                    if (Global.pDEBUG) Log.d("BaseActivity", "Q sel = " + Common.pexcR)

                    showResults(Common.pQuery, Common.pTypeF, Common.pexcR, county, true)

                }

                if (Global.pAppS5.equals("BOE", ignoreCase = true)) {

                    mCheckBox?.visibility = View.GONE

                }

                // A banner is attached only for network "A"; loadAd also checks PAMZ_ONCE itself.
                if (Global.PADS) {

                    val adContainer = findViewById<LinearLayout>(R.id.admobLayoutm)

                    if (Global.PAD_NETWORK.equals("A"))
                        loadAd(adContainer!!)

                }

                if (Global.PADS && Global.pADS_SP) {

                    if (Global.pDEBUG) Log.d("BaseActivity", "Ad isTablet - setting 98")

                    val layoutParams = adView.layoutParams
                    // Fixed banner heights in dp, 98 on tablets and 58 otherwise; at density 2.0
                    // that gives 196 or 116 px.
                    val ad_height = if (Common.isTablet) 98 else 58

                    val fScale = resources.displayMetrics.density

                    layoutParams.height = (ad_height * fScale).toInt()

                    val adMS = layoutParams.height

                    if (Global.pDEBUG) Log.d("BaseActivity", "adMS : $adMS : $fScale")
                    adView.layoutParams = layoutParams

                }

                if (Global.pDEBUG) Log.d("BaseActivity", "SEARCH STATE : dbReady = , Query = " + Common.pQuery + " pTypeF = " + Common.pTypeF)

                allsh = true

                showResults(Common.pQuery, Common.pTypeF, Common.pexcR, county, true)


            }

        } else {

            if (Global.pDEBUG) Log.d("BaseActivity", "SPLASH STATE  2a : dbReady = ")

            // Default launch path: the splash plus the three buttons, which lead to browse, browse
            // by location and search.
            showSplash()

            addListenerOnButton()


        }
    }

    // Walks up to 20 wrapped base contexts looking for a LifecycleOwner
    fun Context.lifecycleOwner(): LifecycleOwner? {
        var context: Context = this
        var tries = 20

        // When called on the activity itself, which is a LifecycleOwner, the loop stops at once.
        // Only a wrapped context walks baseContext, and a context on the way that is not a
        // ContextWrapper fails the cast.
        while (tries-- > 0 && context !is LifecycleOwner) {
            context = (context as ContextWrapper).baseContext
        }

        return if (context is LifecycleOwner) {
            context
        } else null

    }

    /**
     * Resume work that subclasses call from onResume. It polls Amazon purchase state while that
     * setup is pending and re-syncs pexcR with the checkbox. It reloads results after the filters
     * screen set PFL_REF, resumes WebView timers and the banner, and refreshes pGPStatus.
     */
    fun onResumeMain() {
        // Call the 'activate' method in onResume()
        if (isAmazonEnv() && !Global.PAMZ_ONCE) {
            iapManager!!.activate()
            if (Global.pDEBUG) Log.i("BaseActivity", "onResume: call Amazon getUserData")
            PurchasingService.getUserData()
            if (Global.pDEBUG) Log.d("BaseActivity", "onResume: call Amazon getPurchaseUpdates false")
            // Passing false asks the purchasing service only for updates since the previous call,
            // not the full history.
            PurchasingService.getPurchaseUpdates(false)
        }
        // On return the checkbox state wins, so any change made to Common.pexcR while away is
        // overwritten.
        if (mCheckBox != null) {
            val isCurrentlyChecked = mCheckBox!!.isChecked
            if (isCurrentlyChecked) Common.pexcR = "Y"
            else Common.pexcR = "N"
        }
        if (Global.pDEBUG) Log.d("BaseActivity", "In Main onResume (Billing) : " + Common.buttC + " : " + Common.pexcR + " : " + Common.pTypeF + " : " + county + " : " + Common.reg)
        // PFL_REF is consumed once. Browse ("B") always reloads, browse by location ("BL") reloads
        // only while pLocOn, and the query is cleared so the reload lists every entry.
        if (Common.PFL_REF) {
            if (Common.buttC == "B") {
                showFiltersDesc()
                Common.pQuery = ""
                showResults("*", Common.pTypeF, Common.pexcR, county, false)
            }
            if (Common.buttC == "BL") {
                if (pLocOn) {
                    showFiltersDesc()

                    Common.pQuery = ""
                    showResults("*", Common.pTypeF, Common.pexcR, county, false)
                }
            }
            Common.PFL_REF = false
        }

        if (Global.pDEBUG) Log.d("BaseActivity", "In onResume")
        WebView(this).apply { resumeTimers(); destroy() }
        // The banner resumes only when it is initialized and ads are on.
        if (::adView.isInitialized && Global.PADS) {
            if (Global.pDEBUG) Log.d("BaseActivity", "onResume - Ad - resuming adView")
            adView.resume()
        }
        // Outside Amazon the Play services status is stored; showMain and checkLocationPerms use
        // it to choose the fused or the legacy location path.
        if (!isAmazonEnv()) {
            @SuppressLint("RestrictedApi") val status = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this)
            Common.pGPStatus = status
        }
    }


    /**
     * Attaches the shared banner to lo and requests an ad, but only while ads are on and PAMZ_ONCE
     * is set. With hide true the request is still made and the banner is then hidden.
     */
    fun loadAd(lo: LinearLayout, hide: Boolean = false) {

        if (Global.pDEBUG) Log.d("BaseActivity", "In loadAd -  " + Global.PADS + " : " + Global.PAMZ_ONCE + " : " + ::adView.isInitialized)

        if (Global.PADS && Global.PAMZ_ONCE) {
            if (Global.pDEBUG) Log.d("BaseActivity", "LoadAd wvLoad : " + " : " + adView.parent)
            // A view can have only one parent, so a banner still attached elsewhere is removed
            // from that container before it is added here.
            if (adView.parent == null) lo.addView(adView)
            else {
                val vg = adView.parent as ViewGroup
                val vgindex = vg.indexOfChild(adView)
                if (Global.pDEBUG) Log.d("BaseActivity", "LoadAd wvLoad 2 : " + " : " + vgindex)
                vg.removeView(adView)
                lo.addView(adView)
            }
            adView.adListener = AdMobAdListener(this, adView)
            // The request and its test-device configuration are built once per instance. With
            // Global.PADMOB_PS_ADS false the npa extra asks for non-personalised ads; otherwise
            // the request carries only the keyword.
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
            if (hide) {
                if (Global.pDEBUG) Log.d("BaseActivity", "In loadAd - hiding adView " + Global.pADSC)
                adView.visibility = View.GONE
            }
        }
    }

    /**
     * Applies the Amazon no-ads purchase state, working only on the first call or when the state
     * differs from lastAZR. Purchased turns ads off and sets pADSC, which onResume uses to hide
     * the banner. Not purchased turns ads on, unless the ad network is "N/A", and starts the
     * consent flow.
     */
    fun setNoAds(noAdsPurchased: Boolean, dets: String) {
        if (Global.pDEBUG) Log.i("BaseActivity", "In setNoAds 0 : $noAdsPurchased : " + Thread.getDefaultUncaughtExceptionHandler() + " : " + Thread.currentThread().uncaughtExceptionHandler)
        Global.pAMZ_AV = true
        var curAZR = "FALSE"
        if (noAdsPurchased) curAZR = "TRUE"
        if (Global.pDEBUG) Log.d("BaseActivity", "In setNoAds change/first 1 : $lastAZR : $curAZR : ${Global.PAMZ_ONCE}")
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
                Global.pADSC = true
                invalidateOptionsMenu()
            } else {
                FASend.sendFA(
                    "inapp_billing",
                    "on_load_amz_noads_not_purchased",
                    Common.PDD + " : " + dets
                )
                if (!Global.PAD_NETWORK.equals("N/A", ignoreCase = true)) {
                    Global.PADS = true
                    UMPConsent()
                }
            }
        }
        // lastAZR changes only from "NONE", so it keeps the first state seen. For example, after a
        // first false it holds "FALSE": later false calls do nothing, and every later true call
        // runs the purchased branch again.
        if (lastAZR.contentEquals("NONE")) lastAZR = if (noAdsPurchased) "TRUE" else "FALSE"
    }


    fun showAMZMessage(message: String) {
        if (Global.pDEBUG) Log.d("BaseActivity", "Enter showAMZMessage ")
        // A toast appears unless the message contains "cancelled"; every message is still sent as
        // an event.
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
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. The asset is opened again for the real decode because this first stream has
        // been read.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(assets.open(path!!), null, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeStream(assets.open(path), null, options)

    }

    /**
     * Builds, but does not show, a dialog whose view is RLAYOUT_PROGVIEW, with the text in
     * RID_TEXTPD; callers show and dismiss it.
     */
    fun setDialog(text: String?): AlertDialog {
        val mDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView: View = inflater.inflate(Common.RLAYOUT_PROGVIEW, null)
        mDialogBuilder.setView(dialogView)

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
        // The value "1" for "npa" is the AdMob network extra that requests non-personalised ads.
        extras.putString("npa", "1")
        return extras
    }

    /**
     * Refreshes consent information through the User Messaging Platform and acts on the status in
     * the success callback. A required form is shown, and MobileAds is initialized once ads may be
     * requested. Obtained or not-required consent is only logged through UMPLog, and each outcome
     * is sent as an event.
     */
    fun UMPConsent() {
        val params = ConsentRequestParameters.Builder().build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                // Nothing happens unless a consent form is available, whatever the status.
                if (consentInformation.isConsentFormAvailable) {
                    when (consentInformation.consentStatus) {
                        ConsentInformation.ConsentStatus.OBTAINED -> {
                            FASend.sendFA("UMP", "request_consent_stat", "NA_OBT")
                            // OBTAINED and NOT_REQUIRED both log the IAB TCF values that the
                            // consent SDK keeps in the app's default preferences file (package
                            // name plus "_preferences"). With pCONSUME set, consent is then reset,
                            // so a later call asks again.
                            UMPLog(
                                getSharedPreferences(
                                    applicationContext.packageName + "_preferences",
                                    Context.MODE_PRIVATE
                                ), consentInformation, "BA2"
                            )
                            if (Global.pDEBUG) Log.d("UserMessagingPlatformME", "3")

                            if (Common.pCONSUME) consentInformation.reset()
                        }
                        // REQUIRED shows the form. After it closes, MobileAds is initialized only
                        // if canRequestAds is true; otherwise just an event is sent.
                        ConsentInformation.ConsentStatus.REQUIRED -> {
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                this,
                                {
                                    val prefs = getSharedPreferences(
                                        applicationContext.packageName + "_preferences",
                                        Context.MODE_PRIVATE
                                    )
                                    UMPLog(prefs, consentInformation, "BA1")
                                    if (consentInformation.canRequestAds()) {
                                        FASend.sendFA("UMP", "request_consent_stat", "CR_ADS")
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

                                if (Common.pCONSUME) consentInformation.reset()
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

    /**
     * Finds the PCLIST entry nearest a fix and returns its pc, region and county, also storing the
     * county in Common.pCtry. An entry counts only if it lies within ori degrees in both latitude
     * and longitude, and nearness is the sum of the two differences, which must be below mindiff.
     * Non-BOE uses a 0.5 degree box and a sum under 1.0; BOE uses a 3 degree box and a sum under
     * 4.0.
     */
    private fun findPC(la: Double, lo: Double): Array<String> {
        if (Global.pDEBUG) Log.d("BaseActivity", "In findPC 0 : " + Common.PCLIST.size)
        var mindiff = 1.0
        var ori = 0.5
        // Inside this area, the first match closer than mindist is kept
        var mindist = 0.0
        if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
            // Example inside the BOE inner box (la 54, lo -6), where mindist is 1.0: candidate
            // sums 1.5 and then 0.8 are each taken, but a later 0.5 is skipped because mindiff 0.8
            // is already below mindist.
            if (lo < -5 && lo > -8 && la > 53 && la < 55) {
                mindiff = 4.0
                ori = 3.0
                mindist = 1.0
            } else {
                mindiff = 4.0
                ori = 3.0
            }
        }
        var pc = ""
        // With no entry in range the result is "", "N/A", "N/A", and getRegDet maps "N/A" to NA.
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
            if ((diflat <= ori) && (diflong <= ori)) {
                if (Global.pDEBUG) Log.d("BaseActivity", "In findPC 1b : diff = " + diflat + " = " + ori + " = " + diflong + " = " + ori)
                val difa = diflat + diflong
                if (difa < mindiff) {
                    if (mindiff >= mindist) {
                        pc = Common.PCLIST.get(i).pc
                        // The first character of pAppS5 picks the region column: "B" uses
                        // bob_region, anything else uses mob_region.
                        val appInitial = Global.pAppS5.substring(0, 1)
                        if (appInitial.equals("B", ignoreCase = true)) reg =
                            Common.PCLIST.get(i).bob_region
                        else reg = Common.PCLIST.get(i).mob_region
                        cty = Common.PCLIST.get(i).county
                        if (Global.pDEBUG) Log.d("BaseActivity", "In findPC 2 : " + "diff = " + difa + " : " + difa + " : " + pc + " : " + reg + ": " + la + " : " + lo)
                        mindiff = difa
                    }
                }
            }
        }
        // Outside BOE, reg must be "N/A" or a REGS name here, because getRegDet looks it up with
        // valueOf.
        val regDet = getRegDet(reg)
        if (Global.pDEBUG) Log.d("BaseActivity", "In findPC O : " + pc + " : " + reg + " : " + cty + " : " + regDet[1])
        FASend.sendFA("loc_browse", "findpc_result", "$reg : $cty")

        Common.pCtry = cty
        return arrayOf(pc, reg, cty)

    }

    /**
     * Refreshes the result list and header. A non-null query is run by getWordMatches with the
     * current filters, and the resulting Common.WLIST is shown through a new WordListAdapter; a
     * null query skips the database and shows the existing WLIST again. The colour filter is
     * wrapped in % so it matches as a substring.
     */
    fun showResults(query: String?, filter: String, pexcR: String, county: String, search: Boolean) {
        if (Global.pDEBUG) Log.d("BaseActivity",
            "In showResults, query is  |$query|$filter|$pexcR|$county|${Common.reg}|$search")
        if (query != null) getWordMatches(
            Common.buttC,
            query,
            filter,
            pexcR,
            Filters.fltStrH,
            "%${Filters.fltStrC}%",
            Filters.fltStrS,
            Filters.fltStrMH,
            county,
            search
        )
        // Display the results
        if (Common.WLIST.isEmpty()) {
            if (Global.pDEBUG) Log.d("BaseActivity",
                "In showResults, no results for query $query, Filters are ${Filters.fltStrH}-${Filters.fltStrC}-${Filters.fltStrS}-${Filters.fltStrMH}")
            // Without a location header the text is just "No results"; otherwise "No results" is
            // appended to the location text.
            if (locationText.equals("N/A", ignoreCase = true) && mTextView != null){
                mTextView!!.text = "No results"
            } else if (mTextView != null) {
                mTextView!!.text = locationText + " : " + "No results"
            }
            // An unset filter holds the string "null", so any filter that has a value triggers the
            // advice toast and an event.
            if (!Filters.fltStrH.equals(
                    "null",
                    ignoreCase = true
                ) || !Filters.fltStrC.equals("null", ignoreCase = true) || !Filters.fltStrS.equals(
                    "null",
                    ignoreCase = true
                ) || !Filters.fltStrMH
                    .equals("null", ignoreCase = true)
            ) {
                Toast.makeText(
                    applicationContext,
                    "No results returned - please remove some Filters",
                    Toast.LENGTH_LONG
                ).show()
                FASend.sendFA("ui_action", "no_results",
                    "Filter is ${Filters.fltStrC}-${Filters.fltStrH}-${Filters.fltStrMH}-${Filters.fltStrS}")
            }
            // The empty list is still bound, so the previous results disappear from the screen.
            val rv = findViewById<RecyclerView>(Common.RID_LIST)
            val adapter = WordListAdapter(this)
            rv.adapter = adapter
            rv.layoutManager = LinearLayoutManager(this)
            adapter.setWords(Common.WLIST)
        } else {
            if (!Filters.fltStrH.equals(
                    "null",
                    ignoreCase = true
                ) || !Filters.fltStrC.equals("null", ignoreCase = true) || !Filters.fltStrS.equals(
                    "null",
                    ignoreCase = true
                ) || !Filters.fltStrMH
                    .equals("null", ignoreCase = true)
            ) {
                FASend.sendFA("ui_action", "results_with_filter",
                    "Filter is ${Filters.fltStrC}-${Filters.fltStrH}-${Filters.fltStrMH}-${Filters.fltStrS}")
            }
            val numberOfResults = Common.WLIST.size
            var txt = "Search for \"" + Common.pQuery + "\""
            if (Common.buttC.equals(
                    "B",
                    ignoreCase = true
                )
            ) txt = "Browse"
            // RPL_SR is a plurals resource. The count chooses the plural form and is also the
            // first format argument, with the query second; for example, 12 results for "owl"
            // formats the "other" form with 12 and "owl".
            val countText = txt + " : " + resources.getQuantityString(
                Common.RPL_SR,
                numberOfResults,
                numberOfResults,
                query
            )
            // The result count is left out when it equals pAppI1
            if (numberOfResults != Global.pAppI1) {
                txt = countText
            }
            if (Global.pDEBUG) Log.d("BaseActivity",
                "In showResults, are results for query $query : $numberOfResults : $county")
            // The count shown in the text views is the list size.
            Common.PCACount = Common.WLIST.size
            // Header choice: with no location browse, the search or browse text is used (BOE shows
            // the country and count instead); an ALL fallback keeps its own text; a found location
            // gets the count appended.
            if (locationText.equals("N/A", ignoreCase = true)) {
                if (Global.pAppS5.equals("BOE", ignoreCase = true) && mTextView != null) {
                    mTextView!!.text = Common.pCtry + " : " + Common.PCACount.toString() + " results"
                } else if (mTextView != null) {
                    mTextView!!.text = txt
                }
            } else if (locationText.contains("ALL")) {
                if (mTextView != null){
                    mTextView!!.text = locationText
                }
            } else if (mTextView != null) {
                mTextView!!.text = locationText + " : " + Common.PCACount.toString() + " results"
            }
            val rv = findViewById<RecyclerView>(Common.RID_LIST)
            val adapter = WordListAdapter(this)
            if (rv != null) {
                rv.adapter = adapter
                rv.layoutManager = LinearLayoutManager(this)
                adapter.setWords(Common.WLIST)
            } else {
                // A missing list view is only reported; the results stay in WLIST.
                Toast.makeText(applicationContext, "Error getting data - please try again", Toast.LENGTH_LONG)
                    .show()
                FASend.sendFA("adpt_error", "browse_error", "Here's one")
            }
        }
    }

    /**
     * Runs the search query and stores the matching words in Common.WLIST.
     */
    fun getWordMatches(
        type: String, query: String, pfilter: String, pexcR: String,
        paddprops1v: String?, paddprops2v: String?,
        psize: String?, pmH: String?, county: String, search: Boolean = false
    ) {
        // Parameters are copied into local vars so they can be reassigned below.
        var paddprops1v = paddprops1v
        var paddprops2v = paddprops2v
        var psize = psize
        var pmH = pmH
        var filter = pfilter
        var excR = pexcR
        // BOE never applies the exclusion condition. In browse by location it also sets lpCtry to
        // "REG", so the next country spinner choice differs from lpCtry and reloads.
        if (Global.pAppS5.equals("BOE", ignoreCase = true)) excR = "N"
        if (Global.pAppS5.equals("BOE", ignoreCase = true) && Common.buttC == "BL") Common.lpCtry =
            "REG"
        // Type filter: "All" or "*" become addval6 != "*", which keeps every row whose addval6 is
        // not literally "*"; any other type must equal addval6.
        var filts = "addval6 = ? "
        if (filter.equals(
                "All",
                ignoreCase = true
            ) || filter.equals("*", ignoreCase = true)
        ) {
            filts = "addval6 != ?"
            filter = "*"
        }
        // Example: query "owl", type "All" and pexcR "Y" give "suggest_text_1 LIKE ?  AND addval6
        // != ? AND addval8 = ? " with the args ["%owl%", "*", "C"].
        var sel2 = "suggest_text_1 LIKE ?  AND $filts"
        var selectionArgs = arrayOf<String?>("%$query%", filter)
        if (excR.contentEquals("Y")) {
            sel2 = "suggest_text_1 LIKE ?  AND " + filts + " AND addval8 = ? "
            selectionArgs = arrayOf<String?>("%$query%", filter, "C")
        }
        if (Global.pDEBUG) Log.d(
            "BaseActivity",
            "Q = " + query + " : " + filter + " : " + excR + " : " + " AND " + " : " + filts + " : " + sel2 + " : " + paddprops1v + " : " + paddprops2v + " : " + search
        )
        // Null filters become "NULL", and each block below runs only when its value contains
        // neither "NULL" nor "null". The colour filter arrives from showResults as "%null%" when
        // unset, so it is skipped too.
        if (paddprops1v == null) paddprops1v = "NULL"
        if (paddprops2v == null) paddprops2v = "NULL"
        if (psize == null) psize = "NULL"
        if (pmH == null) pmH = "NULL"
        // A "*" query drops the name condition, and only then are the property, size and pmH
        // filters added. BOE keeps just the type condition.
        if (query.equals("*", ignoreCase = true)) {
            sel2 = filts
            selectionArgs = arrayOf(filter)
            if (excR.contentEquals("Y") || Global.pAppS5.equals("BOE", ignoreCase = true)) {
                sel2 = if (!Global.pAppS5.equals("BOE", ignoreCase = true)) {
                    "$filts AND  addval8 = ?"
                } else {
                    filts
                }
                selectionArgs = if (!Global.pAppS5.equals("BOE", ignoreCase = true)) {
                    arrayOf<String?>(filter, "C")
                } else {
                    arrayOf<String?>(filter)
                }
            }
            // The property, size and pmH filters apply whenever the query is "*".
            if (!paddprops1v.contains("NULL") && !paddprops1v.contains("null")) {
                // Example: paddprops1v "wood,lake" adds " AND ( addprops1 LIKE ? OR  addprops1
                // LIKE ?  )" to the clause, and "%wood%" and "%lake%" to the args after the
                // existing ones.
                val pabs = TextUtils.split(paddprops1v, ",")
                sel2 += " AND ("
                val ba = arrayOfNulls<String>(selectionArgs.size + pabs.size)
                for (i in pabs.indices) {
                    sel2 += " addprops1 LIKE ? OR "
                    ba[selectionArgs.size + i] = "%" + pabs[i] + "%"
                }
                // Existing args are copied to the front, so they still line up with the earlier
                // placeholders.
                System.arraycopy(selectionArgs, 0, ba, 0, selectionArgs.size)
                // Drop the trailing "OR " and close the group
                sel2 = sel2.substring(0, sel2.length - 3) + " )"
                selectionArgs = ba
                if (Global.pDEBUG) Log.d(
                    "BaseActivity",
                    "Q habs : " + paddprops1v + " : " + paddprops2v + " : " + sel2 + " : " + selectionArgs.contentToString()
                )
            }
            // addprops2 is bound to the value as given, so any % wildcards must come from the
            // caller; showResults adds them.
            if (!paddprops2v.contains("NULL") && !paddprops2v.contains("null")) {
                sel2 += " AND addprops2 LIKE ?"
                val ca = arrayOfNulls<String>(selectionArgs.size + 1)
                ca[selectionArgs.size] = paddprops2v
                System.arraycopy(selectionArgs, 0, ca, 0, selectionArgs.size)
                selectionArgs = ca
            }
            if (!psize.contains("NULL") && !psize.contains("null")) {
                val sabs = TextUtils.split(psize, ",")
                sel2 += " AND ("
                val ca = arrayOfNulls<String>(selectionArgs.size + sabs.size)
                for (i in sabs.indices) {
                    sel2 += " addval13 LIKE ? OR "
                    ca[selectionArgs.size + i] = "%" + sabs[i] + "%"
                }
                System.arraycopy(selectionArgs, 0, ca, 0, selectionArgs.size)
                sel2 = sel2.substring(0, sel2.length - 3)
                sel2 += " )"
                selectionArgs = ca
                if (Global.pDEBUG) Log.d(
                    "BaseActivity",
                    "Q sizes : " + paddprops1v + " : " + paddprops2v + " : " + sel2 + " : " + psize + " : " + selectionArgs.contentToString()
                )
            }
            if (!pmH.contains("NULL") && !pmH.contains("null")) {
                val mhabs = TextUtils.split(pmH, ",")
                sel2 += " AND ("
                val ca = arrayOfNulls<String>(selectionArgs.size + mhabs.size)
                for (i in mhabs.indices) {
                    sel2 += " addval14 LIKE ? OR "
                    ca[selectionArgs.size + i] = "%" + mhabs[i] + "%"
                }
                System.arraycopy(selectionArgs, 0, ca, 0, selectionArgs.size)
                sel2 = sel2.substring(0, sel2.length - 3)
                sel2 += " )"
                selectionArgs = ca
                if (Global.pDEBUG) Log.d(
                    "BaseActivity",
                    "Q mhabs : " + paddprops1v + " : " + pmH + " : " + sel2 + " : " + selectionArgs.contentToString()
                )
            }
            if (Global.pDEBUG) Log.d("BaseActivity", "Q sel = $sel2")
        }

        val gd = DbGetData()
        gd.setContext(this)
        var sql = "SELECT distinct * FROM dictionary where $sel2"
        if (search) {
            // Search results are ordered by name.
            sql = "SELECT distinct * FROM dictionary where $sel2" + "order by suggest_text_1"
        }
        // All four queries start the same. Only the branch for the current app and mode replaces
        // them, so when the MOB variants are not built, the three-step MOB lookup runs the base
        // query up to three times.
        var sFin = SimpleSQLiteQuery(sql, selectionArgs)
        var sForMOB1 = SimpleSQLiteQuery(sql, selectionArgs)
        var sForMOB2 = SimpleSQLiteQuery(sql, selectionArgs)
        var sForMOB3 = SimpleSQLiteQuery(sql, selectionArgs)
        // Region-aware browsing needs buttC "BL", a known region and a non-search call.
        if (type == "BL" && !Common.reg.equals("N/A") && !search) {
            // MOB builds three region queries, tried in order: region = Common.reg, then region =
            // county, then region "A".
            if (Global.pAppS5.equals("MOB", ignoreCase = true)) {
                sql =
                    "SELECT distinct * FROM dictionary d, locmain l where d.suggest_text_1 == l.name and $sel2 and region = ? order by addval12, addval6, suggest_text_1"
                var fArgs = arrayOfNulls<String>(selectionArgs.size + 1)
                fArgs[selectionArgs.size] = Common.reg
                System.arraycopy(selectionArgs, 0, fArgs, 0, selectionArgs.size)
                sForMOB1 = SimpleSQLiteQuery(sql, fArgs)
                if (Global.pDEBUG) Log.d("BaseActivity",
                        "getBTOD MOB NEW 1$sql : " + fArgs.contentToString())
                sql =
                    "SELECT distinct * FROM dictionary d, locmain l where d.suggest_text_1 == l.name and $sel2 and region = ? order by addval12, addval6, suggest_text_1"
                fArgs = arrayOfNulls(selectionArgs.size + 1)
                fArgs[selectionArgs.size] = county
                System.arraycopy(selectionArgs, 0, fArgs, 0, selectionArgs.size)
                sForMOB2 = SimpleSQLiteQuery(sql, fArgs)
                if (Global.pDEBUG) Log.d("BaseActivity",
                        "getBTOD MOB NEW 2$sql : " + fArgs.contentToString())
                sql =
                    "SELECT distinct * FROM dictionary d, locmain l where d.suggest_text_1 == l.name and $sel2 and region = \"A\" order by addval12, addval6, suggest_text_1"
                fArgs = selectionArgs
                sForMOB3 = SimpleSQLiteQuery(sql, fArgs)
                if (Global.pDEBUG) Log.d("BaseActivity",
                        "getBTOD MOB NEW 3$sql : " + fArgs.contentToString())
                // 3 search strings; the first to return at least pCS rows is shown
            } else {
                // Season comes from getSeason. BOE matches the letter code inside the stored
                // season list (for example "%W%"); the other apps need the exact season name and
                // tot_per above 1.
                val season = getSeason()
                var seasonArg = season[0]
                if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                    seasonArg = "%" + season[1] + "%"
                    sql =
                        "SELECT distinct * FROM dictionary d, locmain l where d.suggest_text_1 == l.name and $sel2 and region = ? AND season LIKE ? order by addval9, suggest_text_1"
                } else {
                    sql =
                        "SELECT distinct * FROM dictionary d, locmain l where d.suggest_text_1 == l.name and $sel2 and region = ? AND season = ? and tot_per > 1 order by id"
                }
                // The argument order must match the placeholder order in sql: the selection
                // args, then region, then season. Swapping these appends would bind region to the
                // season placeholder.
                var fArgs = arrayOfNulls<String>(selectionArgs.size + 1)
                fArgs[selectionArgs.size] = Common.reg
                System.arraycopy(selectionArgs, 0, fArgs, 0, selectionArgs.size)
                selectionArgs = fArgs
                fArgs = arrayOfNulls(selectionArgs.size + 1)
                fArgs[selectionArgs.size] = seasonArg
                System.arraycopy(selectionArgs, 0, fArgs, 0, selectionArgs.size)
                selectionArgs = fArgs
                sFin = SimpleSQLiteQuery(sql, selectionArgs)
                if (Global.pDEBUG) Log.d("BaseActivity",
                        "getBTOD NEW $sql : " + selectionArgs.contentToString())
            }
        } else if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
            // BOE outside region browsing restricts results, through the cty table, to the country
            // in Common.pCtry.
            sql =
                "SELECT distinct * FROM dictionary d, cty c where d.suggest_text_1 == c.name and $sel2 and c.cty = ? "
            var fArgs = arrayOfNulls<String>(selectionArgs.size + 1)
            fArgs[selectionArgs.size] = Common.pCtry
            System.arraycopy(selectionArgs, 0, fArgs, 0, selectionArgs.size)
            selectionArgs = fArgs
            sFin = SimpleSQLiteQuery(sql, selectionArgs)
        }
        if (Global.pAppS5.equals("MOB", ignoreCase = true) && type == "BL") {
            val begin = System.currentTimeMillis()
            // runBlocking makes the caller wait until the lookups finish, so showResults reads the
            // new WLIST straight after.
            runBlocking {
                var mob1 = gd.getWList(sForMOB1)
                if (Global.pDEBUG) Log.d("BaseActivity", "In runMobWM1")
                Log.i("BASEACTIVITY Q", "getBTOD MOB NEW 1 - " +(mob1.size.toString()))
                // A null or short result moves on to the next query; the third result is accepted
                // whatever its size.
                if (mob1 == null || mob1.size < Global.pCS) {
                    mob1 = gd.getWList(sForMOB2)
                    if (Global.pDEBUG) Log.d("BaseActivity", "In runMobWM2")
                    Log.i("BASEACTIVITY Q", "getBTOD MOB NEW 2 - " + mob1.size.toString())
                    if (mob1 == null || mob1.size < Global.pCS) {
                        mob1 = gd.getWList(sForMOB3)
                        if (Global.pDEBUG) Log.d("BaseActivity", "In runMobWM3")
                        Log.i("BASEACTIVITY Q", "getBTOD MOB NEW 3 - " + mob1.size.toString())
                    }
                }
                // WLIST is replaced only by a non-empty result whose first row has a name;
                // otherwise the previous list stays and is shown again.
                if (mob1 != null && mob1.size > 0 && mob1[0] != null && mob1[0].suggest_text_1 != null) {
                    Common.WLIST = mob1
                }

                if (Common.WLIST != null && Common.WLIST.size > 0 && Common.WLIST[0] != null) if (Global.pDEBUG) Log.d(
                    "BaseActivity",
                    "In getWordMatches last bit the buttC is " + Common.buttC + " : " + Common.WLIST[0].suggest_text_1
                )
            }
            if (Global.pDEBUG) Log.d("BaseActivity", "runBlocking MOB " + (System.currentTimeMillis() - begin))
        } else {
            val begin = System.currentTimeMillis()
            runBlocking {
                val gdGW = gd.getWList(sFin)
                // An empty result empties Common.WLIST too, so showResults shows "No results".
                Common.WLIST = gdGW
                if (gdGW != null && gdGW.size > 0 && gdGW[0] != null && gdGW[0].suggest_text_1 != null) {
                    if (Global.pDEBUG) Log.d(
                        "BaseActivity",
                        "WLIST from db " + (gdGW.size) + " : " + gdGW[0].suggest_text_1 + " : " + sel2 + " : " + selectionArgs.contentToString() + " : " + sql
                    )
                }
            }
            if (Global.pDEBUG) Log.d("BaseActivity", "runBlocking MAIN " + (System.currentTimeMillis() - begin))
        }
    }

    /* Name: getSeason
     * Purpose: to get current season and return data relating to season
     * Return values: returned values in return array
     */
    private fun getSeason(): Array<String?> {
        // Maps the week of the year (UK week rules) to a season: element 0 is the name that
        // non-BOE queries compare, element 1 the letter code that BOE matches. Later ranges
        // overwrite earlier ones, so week 18 gives "summer" and "S", while week 5 gives "winter"
        // and "W".
        val weekFormat = SimpleDateFormat("w", Locale.UK)
        val weekNo = weekFormat.format(Date())
        var curnw: String? = ""
        var curn = ""
        if (weekNo.toInt() in 1..9) {
            curnw = "W"
            curn = "winter"
        }
        if (weekNo.toInt() in 10..18) {
            curnw = "s"
            curn = "spring passage"
        }
        if (weekNo.toInt() in 18..27) {
            curnw = "S"
            curn = "summer"
        }
        if (weekNo.toInt() in 28..36) {
            curnw = "S"
            curn = "summer"
        }
        if (weekNo.toInt() in 37..45) {
            curnw = "a"
            curn = "autumn passage"
        }
        if (weekNo.toInt() in 46..53) {
            curnw = "W"
            curn = "winter"
        }
        if(pDEBUG) Log.d("BaseActivity","Week   now = " + weekNo + " : " + curn )
        val rv = arrayOfNulls<String>(2)
        
        rv[0] = curn
        rv[1] = curnw
        return rv
    }

 
    /* Name: showFiltersDesc
     * Purpose: to show filters description
     */

    @SuppressLint("NewApi")
    private fun showFiltersDesc() {
        // Builds a one-line summary of the chosen colour, size, habitat and habitat group filters
        // and shows it in RID_TEXTF, or hides that view when none is chosen.
        mTextViewF = findViewById<TextView>(RID_TEXTF)
        var filterText = "Filters : "
        // Example: colours [Red, Blue] add "Colour = [Red and Blue] and "; the brackets are
        // stripped a few lines below.
        if(Common.pselectedC.size>0)filterText="${filterText}Colour = "+Common.pselectedC.toString().replace(", ", " and ")+" and "
        if(Common.pselectedS.size>0)filterText="${filterText}Size = "+Common.pselectedS.toString().replace(", ", " or ")+" and "
        if(Common.pselectedH.size>0)filterText="${filterText}Habitat = "+Common.pselectedH.toString().replace(", ", " or ")+" and "
        if(Common.pselectedMH.size>0)filterText="${filterText}Habitat Group = "+Common.pselectedMH.toString().replace(", ", " or ")+" and "
        filterText=filterText.replace("\\[".toRegex(), "")
        filterText=filterText.replace("]".toRegex(), "")
        
        // Dropping four characters removes the last "and " and leaves a trailing space. With no
        // filters, "Filters : " shrinks to "Filter", six characters, which the next check treats
        // as empty.
        val trimmedText = filterText
            .substring(0, (filterText.length - 4))
        
        if(trimmedText.length>6) {
            mTextViewF?.visibility = View.VISIBLE
            mTextViewF?.text = trimmedText
            // The height is set after layout, once lineCount is known: lines times line height
            // plus 5 dp. For example, 3 × 40 px + 5 × 2.0 gives 130 px.
            mTextViewF?.post {
                if(pDEBUG) Log.d("BaseActivity","Filter TV 1 : "+mTextViewF?.lineCount+" : "+mTextViewF?.lineHeight+" : "+(1/(resources.displayMetrics.density)))
                val newHeight = mTextViewF?.lineCount?.times(mTextViewF?.lineHeight!!)?.plus(5 * resources.displayMetrics.density)
                val lp = mTextViewF?.layoutParams
                if (pDEBUG && lp != null) {
                    Log.d("BaseActivity", "Filter TV 2 : " +newHeight + " : "+ lp.height)
                }
                if (lp != null && newHeight != null) {
                    lp.height =
                        newHeight.toInt()       // Height of TextView
                }
                mTextViewF!!.layoutParams = lp
                if (pDEBUG ) {
                    Log.d("BaseActivity", "Filter TV 3 : " +newHeight + " : "+ mTextViewF!!.layoutParams.height)
                }
            }
        }else{
            mTextViewF?.visibility = View.GONE
        }

    }

    /**
     * Switches to the results screen for browse or browse by location and wires its controls. BOE
     * picks the location layout or the country-spinner layout, while the other apps use the ad
     * layout with the exclusion checkbox. With locationd and pLocOn it shows the progress dialog
     * and starts a lookup whose result arrives through locationResult and getLocText; otherwise
     * callers follow with showResults.
     */
    fun showMain(locationd:Boolean) {

           inMain = true
        this.invalidateOptionsMenu()
         if( pAppS5.equals("BOE",true)) {
        
            if(locationd && pLocOn) { //with location
                setContentView(RLAYOUT_MAIN_BOEL)
       
            }else{ //no location
                setContentView(RLAYOUT_MAIN_BOE)
                val adapter =
                        ArrayAdapter(this, android.R.layout.simple_spinner_item,
                                spCTRY
                        )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                cSpinner = findViewById<Spinner>(RID_SPINNERCTR)
                cSpinner?.adapter = adapter

                cSpinner?.setSelection(adapter.getPosition("Europe"))
                if(pDEBUG) Log.d("BaseActivity","Ctry sel a = " + lpCtrySel)
                // The stored position lpCtrySel overrides the "Europe" default, so the last chosen
                // country is restored.
                cSpinner?.setSelection(lpCtrySel)
                cSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View,
                            pos: Int,
                            id: Long
                    ) {


                        if(pDEBUG) Log.d(
                                "BaseActivity","Ctry sel = 1 : " + pos + " : " + id + " : "
                                        + parent.getItemAtPosition(pos) + " : " + userIsInteracting + " : " + pCtry + " : " + lpCtry
                        )

                        pCtry = parent.getItemAtPosition(pos).toString()
                        FASend.sendFA(
                            "ui_action",
                            "ctry_selected", pCtry)
                        Common.pQuery = ""
                        // A reload runs only when the country differs from lpCtry, so when the
                        // spinner reports the restored selection the same query is not run again.
                        if (!pCtry.equals(lpCtry, ignoreCase = true)){
                            showResults("*",pTypeF,pexcR,county,false)
                        }

                        lpCtry = pCtry
                        lpCtrySel = pos

                        if(pDEBUG) Log.d(
                                "BaseActivity","Ctry sel = 2 : "+ pos+" : "+id+" : " +
                                        parent.getItemAtPosition(pos)+" : "+userIsInteracting+" : "+ pCtry+" : "+ lpCtry

                        )
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
            }
        }else{

            setContentView(RLAYOUT_MAIN_ADS)
          
            mCheckBox = findViewById<CheckBox>(RID_CB1)

        }

        val ab = actionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setBackgroundDrawable(null)

        mTextView = findViewById<TextView>(RID_TEXT)
       
            mListView = findViewById<RecyclerView>(RID_LIST)
       

        showFiltersDesc()
        if(locationd==true && pLocOn==true) {
            if(pDEBUG) Log.d("BaseActivity","loc = true Putting up dialog")
            dialog = setDialog("Finding your location...")
            dialog!!.show()
   
            //Select if Google Play is available (FLS) or not (LMS)
            if(pDEBUG) Log.d("BaseActivity","About to call myLocation  : " + pGPConn)
            // Play services SUCCESS uses MyFusedLocation; any other status uses MyLocation with
            // the platform providers.
            if (pGPStatus == ConnectionResult.SUCCESS) {
                FASend.sendFA("loc_browse", "gps_available",
                    "Google Play available using Fused Location Service")
                MyFusedLocation().getLocation(
                    locationResult
                )
            } else {
                FASend.sendFA("loc_browse", "gps_unavailable",
                    "Google Play unavailable using old Location Service : "+pGPStatus)
                MyLocation().getLocation(
                    this, locationResult,
                    false
                )
            }
            if(pDEBUG) Log.d("BaseActivity","After calling myLocation")
        }

        if(pAppS5.equals("BOE",true) == false) {
            
            // The box is checked before its listener is attached, so this initial state does not
            // trigger a reload; pexcR is set to match by hand.
            mCheckBox!!.isChecked = true
            pexcR = "Y"
            // Each toggle reloads results with the new flag. This listener passes the stored
            // county field, while the spinners call county.
            mCheckBox!!.setOnCheckedChangeListener { buttonView, isChecked ->
                if(pDEBUG) Log.d(
                        "BaseActivity","isChecked = " + isChecked
                )
                if (isChecked) {
                    pexcR = "Y"
                } else {
                    pexcR = "N"
                }
                if(pDEBUG) Log.d(
                        "BaseActivity","Q sel = " + pexcR
                )
               
                showResults("*",pTypeF,pexcR,county,false)

                FASend.sendFA(
                    "ui_action",
                    "excr_selected", pexcR)
            }
        }


        
        val adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item,
                spFAMILIES
            )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mSpinner = findViewById<Spinner>(RID_SPINNER1)
        mSpinner?.adapter = adapter

        // The type spinner starts at "All". When its listener fires for that selection, comparing
        // with lpTypeF avoids a reload if the type has not changed.
        mSpinner?.setSelection(adapter.getPosition("All"))
        mSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {

                if(pDEBUG) Log.d(
                        "BaseActivity","S sel = " + pos + " : " + id + " : " +
                        parent.getItemAtPosition( pos)
                )

                pTypeF = parent.getItemAtPosition(pos).toString()

                
                if (!pTypeF.equals(lpTypeF, ignoreCase = true)){
                    showResults("*",pTypeF,pexcR,county,false)
                }
               
                FASend.sendFA(
                    "ui_action",
                    "type_selected", pTypeF)

                lpTypeF = pTypeF

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }


        // Same banner setup as the search path: loadAd for network "A", then the fixed 98 or 58 dp
        // height when pADS_SP is set.
        if(PADS) {
            val admobLayout : LinearLayout? = findViewById(R.id.admobLayoutm)
            if (PAD_NETWORK == "A") {
                loadAd(admobLayout!!)
            }
        }
        
     
        
        if (PADS && pADS_SP) {
            if(pDEBUG) Log.d("BaseActivity","Ad isTablet - setting 98")
            val layoutParams: ViewGroup.LayoutParams = adView.layoutParams
            val adMS = if(Common.isTablet)98 else 58
            val densityP = (resources.displayMetrics.density)
            layoutParams.height = (adMS * densityP).toInt()
            val adMSP = layoutParams.height
            if(pDEBUG) Log.d("BaseActivity","adMS : " + adMSP + " : "+densityP+" : "+adMS)
            adView.layoutParams = layoutParams
            
        }
    }


    /**determine if internet is connected */
    private fun isNetworkAvailable(): Boolean {
        // Only Wi-Fi and cellular transports count. A network with neither, or no active network,
        // reads as offline, which sends getLocText straight to findPC.
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        val networkCapabilities = connectivityManager.activeNetwork
        val actNw =
            connectivityManager.getNetworkCapabilities(networkCapabilities)
        return actNw != null && (
                actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
    }

    /**
     * Shows the splash image and link text. A global-layout listener waits until pGOOGBOK is 1,
     * then either starts the consent flow (no-ads not owned) or turns ads off. It then sets
     * pGOOGBOK to 2 and removes itself, so this work runs once per splash.
     */
    private fun showSplash () {
        inMain=false
        
        setContentView(RLAYOUT_SPLASH)
        
        val ab = actionBar
        ab?.setDisplayShowHomeEnabled(false)
        ab?.setBackgroundDrawable(null)
       
       val imView = findViewById<ImageView>(RID_IMAGEVIEW1)
        val imgATRV =findViewById<TextView>(RID_SPLIMGATR)
            imView.setImageDrawable(pDr)
            if(pDEBUG) Log.d("BaseActivity", "pLinkText = " + pLinkText)
       
            imgATRV.text = fromHtml(pLinkText)
       
        imgATRV.movementMethod = CustomLinkMovementMethod.getInstance(applicationContext)
        
            // Phones get 10 sp text; tablets keep the size from the layout.
            if(!isTablet)imgATRV.textSize = 10f
        

        imgATRV.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if(pDEBUG)Log.d("BaseActivity","Billing Q "+pGOOGBOK.toString())
                    if (pGOOGBOK == 1) {
                        if (!billingViewModel.hasNOAds(pNOADSP)) {
                            if(pDEBUG)Log.d("BaseActivity","Billing Not Purchased ")

                          UMPConsent()
                     
                        } else {
                            PADS = false
                            invalidateOptionsMenu()
                            if(pDEBUG)Log.d("BaseActivity","Billing Purchased")
                        }
                        pGOOGBOK = 2

                        imgATRV.viewTreeObserver
                            ?.removeOnGlobalLayoutListener(this)

                    }
                }
            }
        )


        
    }

  
    /**
     * Returns the asset as a Drawable, or null when it cannot be opened; use closes the stream on
     * both paths.
     */
    open fun loadAssetImage(fileName:String?):Drawable? {
        
        //Checking available assets
         try {
            assets.open(fileName!!).use { istr ->
                return Drawable.createFromStream(istr, null)
            }
        } catch (e: IOException) {
            return null
        }
    }

    /**
     * Wires the splash buttons. Browse (buttC "B") lists everything at once, browse by location
     * (buttC "BL") first needs a location permission and working settings, and search (buttC "S")
     * opens the system search. Each button records the first action in ACT_ONCE and sends an
     * event.
     */
    open fun addListenerOnButton() {
        val button1 = findViewById<Button>(Common.RID_BUTTON1)
        if (!Common.isTablet) {
            button1.textSize = 10f
        }
        if (Global.pDEBUG) {
            Log.d("BaseActivity", "In addList 1")
        }
        button1.setOnClickListener {
            if (Global.pDEBUG) {
                Log.d("BaseActivity", "In addList 2")
            }
            Common.buttC = "B"
            val settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            if (settings.getString("ACT_ONCE", "N").equals("N", ignoreCase = true)) {
                val editor = settings.edit()
                editor.putString("ACT_ONCE", "BROWSE").apply()
                FASend.sendFA("ui_action", "first_activity", "DB FA - BROWSE")
            }
            FASend.sendFA("ui_action", "browse_action", "BUTTON_CLICKED")
            // showMain comes first so the list and header views exist when showResults looks them
            // up by id and fills them.
            showMain(false)
            Common.pQuery = ""

            showResults("*", Common.pTypeF, Common.pexcR, county, false)
            allsh = true
        }
        val button2 = findViewById<Button>(Common.RID_BUTTON2)
        if (!Common.isTablet) {
            button2.textSize = 10f
        }
        button2.setOnClickListener {
            Common.buttC = "BL"
            Common.pQuery = ""
            val settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            if (settings.getString("ACT_ONCE", "N").equals("N", ignoreCase = true)) {
                val editor = settings.edit()
                editor.putString("ACT_ONCE", "BROWSE_LOC").apply()
                FASend.sendFA("ui_action", "first_activity", "DB FA - BROWSE_LOC")
            }
            FASend.sendFA("ui_action", "browse_loc_action", "BUTTON_CLICKED")
            if (Global.pDEBUG) {
                Log.d("BaseActivity", "Permissions : " + ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) + " : 0 : " + ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)+ " : " + PermissionChecker.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION))
            }
            // Either permission is enough to skip the request, but only fine location is
            // requested. Request code 200 is the one onRequestPermissionsResult handles.
            if (PermissionChecker.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (Global.pDEBUG) {
                    Log.d("BaseActivity", "Requesting Permissions as Location permission turned off : ")
                }
              // pLocOn is cleared before the permission prompt, so it reads false until
              // location is confirmed later.
              pLocOn = false
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 200)
            } else {
                if (Global.pDEBUG) {
                    Log.d("BaseActivity", "In checklocationPerms " + Common.pGPStatus)
                }
                checkLocationPerms(applicationContext)
            }
        }

        val searchYourButton = findViewById<Button>(Common.RID_BUTTON3)
        if (!Common.isTablet) {
            searchYourButton.textSize = 10f
        }
        searchYourButton.setOnClickListener {
            Common.buttC = "S"
            val settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            if (settings.getString("ACT_ONCE", "N").equals("N", ignoreCase = true)) {
                val editor = settings.edit()
                editor.putString("ACT_ONCE", "SEARCH").apply()
                FASend.sendFA("ui_action", "first_activity", "DB FA - SEARCH")
            }
            FASend.sendFA("ui_action", "search_action", "BUTTON_CLICKED")
            onSearchRequested()
        }
    }

    /**
     * Decides whether location browsing can start. With Play services it asks the settings client
     * whether high-accuracy location is usable, and may show the system resolution dialog with
     * request code 1. Otherwise it only tests whether a provider is on, after which showMain runs
     * the real lookup, or with no provider the screen lists every entry.
     */
    private fun checkLocationPerms(pcontext: Context) {
        if (Global.pDEBUG) {
            Log.d("BaseActivity", "In checklocationPerms " + Common.pGPStatus + " : " + pGPConn)
        }

        // The Play services settings check runs only when Common.pGPStatus is SUCCESS and
        // isAmazonEnv is false; in every other case MyLocation is asked for a fix directly.
        if (Common.pGPStatus == ConnectionResult.SUCCESS && !isAmazonEnv()) {
            var locationRequest: LocationRequest? = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, FASTEST_INTERVAL).build()
            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)
            // setAlwaysShow(true) makes the settings client show the resolution dialog even when
            // the user dismissed it before.
            builder.setAlwaysShow(true)
            val result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
            result.addOnCompleteListener {
                if (Global.pDEBUG) {
                    Log.d("BaseActivity", "Location Settings - in completion ")
                }
                try {
                    // A failed settings check throws here and is handled below; once it passes,
                    // fine permission is enough to show the main view with location on.
                    it.getResult(ApiException::class.java)
                    // If the settings check passes but fine permission is not granted, nothing
                    // further happens in this listener.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        if (Global.pDEBUG) {
                            Log.d("BaseActivity", "Location Settings OK ")
                        }
                        pLocOn = true
                        showMain(true)
                        allsh = true
                        return@addOnCompleteListener
                    }
                } catch (exception: ApiException) {
                    if (Global.pDEBUG) {
                        Log.d("BaseActivity", "Location Settings - in completion 2 : " + exception.statusCode + " : " + exception.message)
                    }
                    // RESOLUTION_REQUIRED with GPS or network still on goes ahead; with both off,
                    // the resolution dialog is shown and browsing waits for its result.
                    // SETTINGS_CHANGE_UNAVAILABLE only shows a toast.
                    when (exception.statusCode) {
                        CommonStatusCodes.RESOLUTION_REQUIRED -> {
                            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
                            var gps_enabled = false
                            var network_enabled = false

                            try {
                                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            } catch (ex: Exception) {
                                if (Global.pDEBUG) {
                                    Log.d("BaseActivity", "Location - catch GPS ")
                                }
                            }
                            try {
                                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            } catch (ex: Exception) {
                                if (Global.pDEBUG) {
                                    Log.d("BaseActivity", "Location - catch Network ")
                                }
                            }
                            if (!gps_enabled && !network_enabled) {
                                // Location not turned on so Open dialog to turn on Location Settings

                                // Cast to a resolvable exception.
                                try {
                                    if (Global.pDEBUG) {
                                        Log.d("BaseActivity", "Location Settings OFF - trying to start Dialog")
                                    }
                                    FASend.sendFA("loc_browse", "loc_settings", "Location settings dialog being opened")
                                    // Request code 1 tags the result of the settings dialog
                                    // when it returns to this activity (onActivityResult).
                                    val resolvable = exception as ResolvableApiException
                                    // Show the dialog by calling startResolutionForResult().
                                    resolvable.startResolutionForResult(
                                            this,
                                            1
                                    )
                                } catch (ex: IntentSender.SendIntentException) {
                                    FASend.sendFA("loc_browse", "loc_settings", "Location settings resolve dialog error : " + ex.message)
                                    if (Global.pDEBUG) {
                                        Log.d("BaseActivity", "Location Settings OFF, error = " + ex.message)
                                    }
                                }
                            } else {
                                // Location turned on so just continue
                                if (Global.pDEBUG) {
                                    Log.d("BaseActivity", "Location - GPS or network OK - continue " + network_enabled + " : " + gps_enabled)
                                }
                                showMain(true)
                                allsh = true
                            }
                        }

                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            Toast.makeText(applicationContext, "Cannot get location at the moment - is Flight Mode on ?", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
            return
        } else {
            // test = true only checks that a provider is enabled and registers nothing, so the
            // callback here is empty.
            val getl = MyLocation().getLocation(pcontext, object : LocationResult() {
                override fun gotLocation(location: Location?) {
                }
            }, true)
            if (!getl) {
                // No provider could deliver a location, so fall back to showing everything
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        try {
                            dialog!!.dismiss()
                        } catch (ignored: Exception) {
                        }
                    }
                }

                if (Global.pDEBUG) {
                    Log.d("BaseActivity", "NO LOCATION AS NO PROVIDER")
                }
                // pLocOn is cleared so later code treats this browse as having no location.
                pLocOn = false
                // With pLocOn false, showMain(true) builds the no-location layout and starts no
                // lookup.
                showMain(true)
                allsh = true
                locationText = "Browse Location - No location found (NO PROVIDER), showing ALL "
                mTextView!!.text = locationText
                Toast.makeText(applicationContext, "Cannot get location - please check Settings->Location is ON", Toast.LENGTH_LONG).show()
            } else {
                showMain(true)
                allsh = true
            }
        }
    }


    /**
     * The 600 dp smallest-width threshold also drives result and ad layouts through
     * Common.isTablet.
     */
    open fun isTabletDeviceN(context: Context): Boolean {
        return context.resources.configuration.smallestScreenWidthDp >= 600
    }

    /**
     * Turns a fix into a region, county and header text. It closes the location dialog, shows its
     * own dialog and does the rest on a new thread: offline it uses findPC; online it asks the
     * Geocoder and matches the first part of the postcode against PCLIST, falling back to findPC.
     * Results and header are posted to the UI thread, and the dialog is dismissed last.
     */
    fun getLocText(la: Double, lo: Double) {
        if (Global.pDEBUG) Log.d("BaseActivity", "Location : Entering getLocText, la = $la : lo = $lo")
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

        // tdialog lives in the companion, so it is shared by every instance that calls this.
        tdialog = setDialog("Obtaining location info ....")
        tdialog!!.show()
        Thread { //this is a background thread
            var locText = ""
            var geoCTG: Int
            var geoWorked = true
            var pCustCount: Int
            var post: String? = ""
            var addresses: MutableList<Address>? = null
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
                // Retries stop after the first geocoder IOException (geoCTG reaches 1) or after
                // six address tries (pCustCount 0 to 5). Each try moves latitude 0.01 degrees
                // north.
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
                            // BOE does not match postcodes: a non-null postcode just ends the
                            // loop, and the region comes from findPC below.
                            if (post == null || Global.pAppS5.equals("BOE", ignoreCase = true)) {
                                if (post != null && Global.pAppS5.equals("BOE", ignoreCase = true)) isDone = true
                                if (Global.pDEBUG) Log.d("BaseActivity", "Location : PostCode is null")
                            } else {
                                // Only the part before the first space is matched, so "AB12 3CD"
                                // becomes "AB12".
                                if (post.contains(" ")) post = post.substring(0, post.indexOf(" "))
                                var found = false
                                var cc = 0
                                for (pc in Common.PCLIST) {
                                    if (pc.pc == post) {
                                        found = true
                                        break
                                    }
                                    cc++
                                }
                                if (Global.pDEBUG) Log.d("BaseActivity", "Location :  : $post : ${if (found) cc else -1}")
                                if (found) {
                                    val appInitial = Global.pAppS5.substring(0, 1)
                                    Common.reg = if (appInitial.equals("B", ignoreCase = true)) Common.PCLIST[cc].bob_region else Common.PCLIST[cc].mob_region
                                    county = Common.PCLIST[cc].county
                                    if (Global.pDEBUG) Log.d("BaseActivity", "Location : POSTCODE REGION = ${Common.reg}")
                                    isDone = true
                                } else {
                                    if (Global.pDEBUG) Log.d("BaseActivity", "Location found but no postcode $post")
                                    Common.plocText = post
                                    geoWorked = false
                                }
                            }
                        } else {
                            post = ""
                            if (Global.pDEBUG) Log.d("BaseActivity", "Location : Addresses isEmpty :(")
                        }
                        // No address, no postcode or no PCLIST match all count as a miss.
                        if (!isDone) {
                            if (Global.pDEBUG) Log.d("BaseActivity", "Location : No address or postcode, incrementing lat")
                            latitude += 0.01
                            pCustCount++
                        }
                    } else {
                        post = ""
                    }
                }
                // findPC is used after a geocoder failure, after six misses, and always for BOE;
                // BOE then replaces county with the geocoder country.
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
                    if (aAdArea != null) {
                        if (aAdArea!!.isEmpty()) aAdArea = county
                    } else {
                        aAdArea = county
                    }
                    if (Global.pAppS5.equals("BOE", ignoreCase = true)) county = areaCountry
                    if (Common.reg.equals("N/A", ignoreCase = true)) geoWorked = false
                    usedMan = true
                    umStr = "Device Geocoder Service Call failed "
                }
            }
            var rd = getRegDet(Common.reg)
            // Header text is "<postcode> : <region name>". With an empty postcode it starts with a
            // space, for example " : North West", which the check below treats as no location
            // info.
            locText = "$post : ${rd[1]}"
            Common.plocText = locText
            if (Global.pDEBUG) Log.d("BaseActivity", "Location : Text = $locText |" + locText.substring(0, 1) + "| " + locText.equals("N/A", ignoreCase = true))
            // BOE loads WLLIST synchronously, so WordListAdapter can show seasonal status when it
            // binds rows.
            if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                val data = DbGetData()
                data.setContext(this)
                val time = System.currentTimeMillis()
                runBlocking {
                    loadWlList(data)
                }
                val tttime = System.currentTimeMillis() - time
                if (Global.pDEBUG) Log.d("BaseActivity", "WLLLIST : " + Common.WLLIST.size + " : " + tttime)
            }
            // geoWorked is false when no region was found in PCLIST, so every entry is listed
            // under an "outside" header.
            if (!geoWorked) {
                runOnUiThread {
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
                    runOnUiThread {
                        showResults("*", Common.pTypeF, Common.pexcR, county, false)
                        locationText = "Browse Location - No location found (NO LOCATION INFO), showing ALL "
                        mTextView!!.text = locationText
                        Toast.makeText(applicationContext, "Cannot get location info", Toast.LENGTH_LONG).show()
                        FASend.sendFA("loc_browse", "loc_not_found", "Geocoder call failed")
                    }
                } else {
                    runOnUiThread {
                        showResults("*", Common.pTypeF, Common.pexcR, county, false)
                        // "w" with Locale.UK gives the week of the year. Week 18 matches two
                        // ranges, and the later assignment wins, so it shows "late Spring/Summer".
                        val week = SimpleDateFormat("w", Locale.UK).format(Date())
                        val wn = Integer.valueOf(week)
                        var season = ""
                        if (wn >= 1 && wn <= 9) season = "Winter"
                        if (wn >= 10 && wn <= 18) season = "Spring Passage"
                        if (wn in 18..27) season = "late Spring/Summer"
                        if (wn in 28..36) season = "Summer"
                        if (wn in 37..45) season = "Autumn Passage"
                        if (wn in 46..53) season = "late Autumn/Winter"
                        if (Global.pDEBUG) Log.d("BaseActivity", "Location : Week now = $week : $season")
                        val appInitial = Global.pAppS5.substring(0, 1)
                        if (appInitial.equals("B", ignoreCase = true)) {
                            locationText = if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                                "Browse Location - your location is : $aAdArea - $areaCountry in $season"
                            } else {
                                "Browse Location - your location is : " + Common.plocText + " in " + season
                            }
                            mTextView!!.text = locationText + " : " + Common.PCACount + " results"
                        } else {
                            locationText = "Browse Location - your location is : " + Common.plocText
                            mTextView!!.text = locationText + " : " + Common.PCACount + " results"
                        }
                        rd = getRegDet(Common.reg)
                        if (Global.pDEBUG) Log.d("BaseActivity", "Location : RegDet 1 = " + rd[1])
                        FASend.sendFA("loc_browse", "loc_found", rd[1])
                        if (usedMan) {
                            if (!Global.pAppS5.equals("BOE", ignoreCase = true)) {
                                Toast.makeText(applicationContext, "$umStr - used manual location lookup (may be less exact)", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }
            // Posted after the result updates, so on the UI thread the dialog closes after they
            // have run.
            runOnUiThread {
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
     * Only the first grant result of request 200 is checked.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (Global.pDEBUG) Log.d("BaseActivity", "In onRequestPermissionsResult 1 $requestCode : ${grantResults.size}")
        // A denial leaves pLocOn false, as it was set before the request, and only shows a toast;
        // a grant sets it back to true and repeats the settings check.
        if (grantResults.isNotEmpty()) {
            if (requestCode == 200) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Global.pDEBUG) Log.d("BaseActivity", "In onRequestPermissionsResult 2 $requestCode : ${grantResults[0]} : 0")
                    FASend.sendFA("loc_browse", "loc_permission", "Location Permissions granted")
                    pLocOn = true
                    checkLocationPerms(applicationContext)
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (Global.pDEBUG) Log.d("BaseActivity", "In onRequestPermissionsResult 3 $requestCode : ${grantResults[0]} : 0")
                    FASend.sendFA("loc_browse", "loc_permission", "Location Permissions denied")
                    Toast.makeText(applicationContext, "Location Permission not granted - Browse Location not available (permission can be changed in Settings->Apps if you require this functionality)", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Location updates reach this activity through mLocationCallback and the MyLocation listeners,
     * not through this method.
     */
    override fun onLocationChanged(location: Location) {
    }

    /**
     * Region codes that getRegDet accepts through valueOf; NA is what "N/A" maps to.
     */
    enum class REGS {
        EE, EM, NE, NS, NW, SE, LO, SW, WM, YH, CS, IS, SS, W, EW, WW, WA, IM, NA, IR
    }

    /**
     * Fused-provider lookup: live updates start at once, and a 20 s timer falls back to the last
     * known location. Whichever path delivers first calls getLocText (if the dialog still shows)
     * and then the activity's locationResult.
     */
    inner class MyFusedLocation() {


        /**
         * Receiver given to getLocation; the live path through mLocationCallback uses the
         * activity's locationResult field instead.
         */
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
            // 20000 ms fallback, which mLocationCallback cancels when a live fix comes first.
            timer1!!.schedule(GetLastLocation(), 20000)
        }

        private fun startLocationUpdates() {
            // FASTEST_INTERVAL is passed as the request interval.
            mLocationRequest = LocationRequest.Builder( LocationRequest.PRIORITY_HIGH_ACCURACY , FASTEST_INTERVAL).build()

            // Without either location permission no updates are requested, and only the timer
            // fallback runs.
            if ( PermissionChecker.checkSelfPermission(  applicationContext , Manifest.permission.ACCESS_FINE_LOCATION )
                != PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(  applicationContext , Manifest.permission.ACCESS_COARSE_LOCATION )
                != PermissionChecker.PERMISSION_GRANTED ) {
                 return
            }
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

                    return
                }
                // Live updates stop before the last location is requested, so a late update cannot
                // start a second lookup.
                client!!.removeLocationUpdates(mLocationCallback)
                if (Global.pDEBUG) {
                    Log.d(
                        "BaseActivity",
                        "Calling Fused Last Location "
                    )
                }
                // The success listener runs later on the main thread; getLocText is posted there
                // as well.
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

                locationResult!!.gotLocation(null)
            }
        }
    } // end of MyFusedLocation class

    /**
     * Lookup through the platform LocationManager for devices without usable Play services.
     * getLocation registers GPS and network listeners and a 20 s timer, and the timer falls back
     * to the newest last-known fix.
     */
    inner class MyLocation {
        var timer1: Timer? = null
        var lm: LocationManager? = null
        var locationResult: LocationResult? = null
        var gps_enabled: Boolean = false
        var network_enabled: Boolean = false

        // The first fix from either provider wins: it is looked up (getLocText), then the
        // fallback timer and both listeners stop.
        var locationListenerGps: android.location.LocationListener = LocationListenerGps(this@BaseActivity, this)
        var locationListenerNetwork: android.location.LocationListener = LocationListenerNetwork(this@BaseActivity, this)

        /**
         * Returns false when no provider is enabled, or when GPS is on without permission; test =
         * true stops right after the provider check.
         */
        fun getLocation(context: Context, result: LocationResult?, test: Boolean): Boolean {
            if (Global.pDEBUG)
                Log.d("BaseActivity", "In getLocation 0 : Start ")
            locationResult = result
            if (lm == null) lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (Global.pDEBUG) Log.d("BaseActivity", "In getLocation 0.1 : After lm ")

            try {
                gps_enabled = lm?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false

            } catch (ex: java.lang.Exception) {
                if (Global.pDEBUG)
                    Log.d("BaseActivity", "In getLocation 0.2 : catch GPS ")
            }

            try {
                network_enabled = lm?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false
            } catch (ex: java.lang.Exception) {
                if (Global.pDEBUG)
                    Log.d("BaseActivity", "In getLocation 0.2 : catch Network ")
            }


            if (!(gps_enabled) && !(network_enabled)) {
                if (Global.pDEBUG) Log.d("BaseActivity", "In getLocation 1 : No provider ")
                return false
            }

            if (test) return true

            if (gps_enabled) {
                if (PermissionChecker.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    lm!!.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        0,
                        0f,
                        locationListenerGps
                    )
                } else return false

                if (Global.pDEBUG) Log.d("BaseActivity", "In getLocation 2 : GPS enabled ")
            }
            if (network_enabled) {
                lm?.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0,
                    0f,
                    locationListenerNetwork
                )
                if (Global.pDEBUG) Log.d("BaseActivity", "In getLocation 3 : network enabled")
            }

            timer1 = Timer()
            timer1!!.schedule(GetLastLocation(), 20000)
            return true
        }

        /**
         * Runs on the Timer thread. It stops both listeners, reads the last known fix from each
         * enabled provider and passes on the newer one; for example, GPS time 1000 and network
         * time 2000 picks the network fix.
         */
        inner class GetLastLocation : TimerTask() {
            override fun run() {

                lm!!.removeUpdates(locationListenerGps)
                lm!!.removeUpdates(locationListenerNetwork)
                if (Global.pDEBUG) Log.d("BaseActivity", "In getLocation 4 : "+gps_enabled+" : "+network_enabled)

                var net_loc: Location? = null
                var gps_loc: Location? = null



                // A missing permission returns without calling locationResult.
                if (gps_enabled) {
                    if (ActivityCompat.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                    gps_loc = lm!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    ploc = gps_loc
                }
                if (network_enabled) {
                    if (PermissionChecker.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                        || PermissionChecker.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        net_loc = lm!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        ploc = net_loc
                    } else return
                }
                if (ploc != null) {
                    FASend.sendFA("loc_browse","using_latest_loc","Using Latest loc")
                }
                else {
                    FASend.sendFA("loc_browse","using_latest_loc","No previous loc either")
                }

                //if there are both values use the latest one
                if (gps_loc != null && net_loc != null) {
                    if (gps_loc!!.time > net_loc!!.time) {
                        ploc = gps_loc
                        if (Global.pDEBUG)Log.d("BaseActivity", "In getLocation 4.1a")
                        runOnUiThread {
                            if (dialog!!.isShowing) {
                                getLocText(ploc!!.latitude, ploc!!.longitude)
                            }
                        }
                        locationResult!!.gotLocation(gps_loc)
                        return
                    }
                    else
                    {
                        ploc = net_loc
                        if (Global.pDEBUG)Log.d("BaseActivity", "In getLocation 4.1b")
                        runOnUiThread {
                            if (dialog!!.isShowing) {
                                getLocText(ploc!!.latitude, ploc!!.longitude)
                            }
                        }
                        locationResult!!.gotLocation(net_loc)
                        return
                    }

                }
                if (gps_loc != null) {
                    ploc = gps_loc
                    if (Global.pDEBUG)Log.d("BaseActivity", "In getLocation 4.1c")
                    runOnUiThread {
                        if (dialog!!.isShowing) {
                            getLocText(ploc!!.latitude, ploc!!.longitude)
                        }
                    }
                    locationResult!!.gotLocation(gps_loc)
                    return
                }
                if (net_loc != null) {
                    ploc = net_loc
                    if (Global.pDEBUG)Log.d("BaseActivity", "In getLocation 4.1d")
                    runOnUiThread {
                        if (dialog!!.isShowing) {
                            getLocText(ploc!!.latitude, ploc!!.longitude)
                        }
                    }
                    locationResult!!.gotLocation(net_loc)
                    return
                }
                // No fix from either provider sends null, and the receiver then lists every entry.
                locationResult!!.gotLocation(null)
            }
        }
    }

    /**
     * Shows Common.WLIST rows with a name, a summary line and an asset image. Tapping a row stores
     * its position in Common.PPos and opens WordActivity for that name. For BOE the summary adds
     * seasonal status from WLLIST, or country status from CTYLIST.
     */
    internal class WordListAdapter(context: Context) :
        RecyclerView.Adapter<WordListAdapter.WordViewHolder>() {

        private val inflater: LayoutInflater
        /**
         * setWords stores the passed list itself, so later changes to that list appear only after
         * the next notify.
         */
        private var words: List<Word> = emptyList()   // Cached copy of Words

        private var Con: Context
        private var name = "AA"
        private var pos  = 100

        init {
            Con = context
            inflater = LayoutInflater.from(Con)
        }

        internal inner class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val wordItemView: TextView
            val wordVal6: TextView
            val wordVal11:TextView
            val  wordIMG    :ImageView

            init {
                wordItemView = itemView.findViewById(Common.RID_WORD)
                wordVal6     = itemView.findViewById(Common.RID_ADDVAL6)
                wordVal11    = itemView.findViewById(Common.RID_ADDVAL11)
                wordIMG      = itemView.findViewById(Common.RID_IMGVIEW)
            }
        }

        /**
         * Phones inflate the small layout after the tablet one, and only the second view is used.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
            var itemView = inflater.inflate(Common.RLAYOUT_RESULT_T, parent, false)

            if (!Common.isTablet) {
                itemView = inflater.inflate(Common.RLAYOUT_RESULT_S, parent, false)
            }
            val holder = WordViewHolder(itemView)
            holder.itemView.setOnClickListener{

                val intent = Intent(Con, WordActivity::class.java)

                // bindingAdapterPosition gives the row's position at click time, not the one it
                // had when the holder was created.
                Common.PPos    =  holder.bindingAdapterPosition
                intent.putExtra("word", words[Common.PPos].suggest_text_1)

                ContextCompat.startActivity(Con, intent, Bundle())
            }
            return holder
        }

        override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
            val word  = words[position]

            holder.wordItemView.text = word.suggest_text_1
            holder.wordVal6.text     = word.addval6

            // For BOE the second line shows addval10 at 18 sp instead of addval6, and addval11
            // stays blank.
            if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                holder.wordItemView.text = word.suggest_text_1
                holder.wordVal6.text     = word.addval10

                holder.wordVal6.textSize = 18F
            }

            holder.wordVal11.text     = ""
            if (!Global.pAppS5.equals("BOE", ignoreCase = true)) {
              holder.wordVal11.text     = word.addval11
            }

            name = word.suggest_text_1
            pos  = position

            val wordIMG = holder.wordIMG

            // Build the image file name from addval1 and load the image, falling back to a placeholder
            try {

                // The image file name comes from addval1 after its first 30 characters: lowercased
                // and trimmed, with "-", "'" and spaces turned into "_" and "ü" into "u". For
                // example, a remainder "Barn Owl" gives "<pAppS4>_barn_owl.jpg"; when the file
                // cannot be opened, the placeholder image is used.
                val imageName  = word.addval1.substring(30).lowercase(Locale.UK).trim{ it <= ' ' }.replace("-","_")
                val imageName2 = imageName.             replace("'","_")
                    .replace("ü","u")
                    .replace(" ","_")

                val image      = Global.pAppS4+"_" + imageName2 + ".jpg"
                wordIMG.setImageBitmap(                           BOBdecodeSampledBitmapFromUri(Con, image, 100, 100))

            } catch (e: IOException) {
                try {
                     wordIMG.setImageBitmap(BOBdecodeSampledBitmapFromUri(Con, "z_image_not_available.png", 100, 100))
                 } catch (e2: IOException) { e2.printStackTrace()                     }
                e.printStackTrace()
            }

            // System display metrics give the full screen width; for example, 1080 px yields 864
            // px for both text lines.
            val displayMetrics = Resources.getSystem().displayMetrics

            // Set widths to 80% of the screen width
            val width  = (displayMetrics.widthPixels  * 0.80            ).toInt()

            val para = holder.wordVal11.layoutParams
                 para.width  = width
                 holder.wordVal11.layoutParams = para

            val                                                            wordText = if (Global.pAppS5.equals("BOE", ignoreCase = true)) {

                if ((Common.buttC == "BL") && (Common.reg != "N/A")) {
                    val cIt = Common.WLLIST.iterator()
                    val CIT = ArrayList<loc>()

                    // Collect the list entries whose name matches this item
                    while (cIt.hasNext()) {
                        val p = cIt.next()
                        if (p.name                               == word.suggest_text_1) {
                            CIT.add(p)
                        }
                    }
                    if (Global.pDEBUG) {Log.d("BaseActivity", "Q stat BOE 1: "   + Common.WLLIST.size+" : " +  word.suggest_text_1+" : "
                            + Common.reg)}

                    // Seasonal status comes from the first WLLIST entry with this name: "s,S,a"
                    // means Summer Visitor, "s,a,W" means Winter Visitor, and any other value, or
                    // no entry, means Resident.
                    var status     = "Resident"
                    if (CIT.size > 0) { val season = CIT[0].season

                        if (season == "s,S,a")  { status = "Summer Visitor"  }
                        if (season == "s,a,W")  { status = "Winter Visitor"  }
                    }
                    val summary = word.addval6 + " : " + status

                    if (Global.pDEBUG) {Log.d("BaseActivity", "Q stat BOE 2: "   + CIT.size+" : "+summary)}
                     summary
                } else {
                    // Outside region browsing, the status is taken from the first CTYLIST row for
                    // Common.pCtry with this name.
                    val c2It = Common.CTYLIST.iterator()
                    val C2IT = ArrayList<cty>()

                    while (c2It.hasNext()) {
                        val q = c2It.next()
                        if (q.cty                                 == Common.pCtry) {
                            C2IT.add(q)
                        }}

                    val C3IT = ArrayList<cty>()
                    val   c3It  = C2IT.iterator()

                    while (c3It.hasNext()) {
                        val p2 = c3It.next()
                        if (p2.name                              == word.suggest_text_1) {
                            C3IT.add(p2)
                        }
                    }
                    val status = C3IT[0].stat

                    val summary = word.addval6 + " : " + status

                    if (Global.pDEBUG) {Log.d("BaseActivity", "Q stat BOE 3: "   + C3IT.size+" : "+summary)}
                     summary
                }
            } else {
                word.addval6 + " : " + word.suggest_text_2
            }
            val para2            = holder.wordVal6.layoutParams
                                    para2.width     = width
            holder.wordVal6.layoutParams =   para2

            // BOE puts the summary in the third line; the other apps replace the second line with
            // addval6 and suggest_text_2.
            if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                holder.wordVal11.text= wordText
            } else {
                    holder.wordVal6.text               = wordText
            }
        }

        /**
         * notifyDataSetChanged redraws every row; showResults builds a new adapter for each
         * refresh in any case.
         */
        internal fun setWords(words: List<Word>) {
            this.words = words
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return words.size
        }
    }

    /**
     * Static helpers and state shared by every instance and by other classes: the current
     * activity, the shared location-info dialog, Amazon no-ads tracking, resource lookup, bitmap
     * sampling, region names and search-suggestion cursors.
     */
    companion object {
        const val TAG = "BaseActivity"
        /**
         * Last activity that ran onCreateMain; showToast works on its views.
         */
        @JvmField
        var BActivity: Activity? = null
        /**
         * Screen density in dpi, recorded by onCreateMain.
         */
        var densityDpi = 0
        @JvmField
        var mBackupManager: BackupManager? = null
        private var tdialog: AlertDialog? = null
        // Last Amazon no-ads state seen, shared across activity instances
        var lastAZR: String =  "NONE"
        @JvmField
        var bnaCALLER = "Menu"

        /**
         * Shows the message in the RID_NO_INTERNET view, unless AMem.pAshowing is set, and lets a
         * tap hide it. The banner view is hidden and given height 0, so its space closes up.
         */
        fun showToast(message: String,nFilter:String) {
            if (BActivity != null) {
                val noInternet = BActivity!!.findViewById<TextView?>(Common.RID_NO_INTERNET)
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
                    val adCC: ViewGroup.LayoutParams = adv.layoutParams
                    adv.visibility = View.GONE
                    adCC.height = 0
                    adv.layoutParams = adCC
                }
            }
        }

        /**
         * Reads a static int field by name through reflection, for example getResID("main",
         * R.layout::class.java), and returns -1 when the field is missing or not an int. For a
         * static field, the object passed to getInt is ignored.
         */
        fun getResID(resName: String, c: Class<*>): Int {
            return try {
                val idField = c.getDeclaredField(resName)
                idField.getInt(idField)
            } catch (e: Exception) {
                Log.e(TAG, "Cannot load res ID", e)
                -1
            }
        }

        /**
         * True when the manufacturer name contains "amazon", in any letter case.
         */
        fun isAnAmazonDevice(): Boolean {
            val manufacturer = Build.MANUFACTURER
            val device = Build.DEVICE

            if (Global.pDEBUG) {
                Log.d(
                    "BaseActivity", "isAnAmazonDevice : $manufacturer $device ${ Build.HARDWARE} ${ Build.MODEL }"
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
            val model = Build.MODEL
            // Apart from the model check, the result depends on Common.pINSTALLER, so an empty
            // installer value gives false.
            return if (model == "Subsystem for Android(TM)") {
                // windows for android
                true
            } else if (Common.pINSTALLER.length != 0 && (isAnAmazonDevice() || Common.pINSTALLER.contains("amazon"))) {
                true
            } else {
                false
            }
        }

        /**
         * Logs and reports consent state from the IAB TCF keys in the given preferences. Only the
         * first character of IABTCF_PurposeConsents is read: "1011" gives personal ads true, while
         * an empty or missing value sends no personal-ads event.
         */
        fun UMPLog(mPreferences: SharedPreferences, consentInformation: ConsentInformation , caller: String  ) {
            var pc = false
            val tcs = mPreferences.getString("IABTCF_TCString", "")
            val gdprApplies = mPreferences.getInt("IABTCF_gdprApplies", 0)


            if (Global.pDEBUG) {
                Log.d(
                    "UserMessagingPlatformME",
                    "$caller UMP OK <$gdprApplies : ${consentInformation.consentStatus} : ${consentInformation.canRequestAds()} : ${mPreferences.all.keys}: $tcs>"
                )
            }
            FASend.sendFA("UMP", "request_consent_stat", "$caller UMP OK <$gdprApplies : ${consentInformation.consentStatus} : ${consentInformation.canRequestAds()} : ${mPreferences.all.keys}: $tcs>")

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




        /**
         * Static form of decodeSampledBitmapFromUri for callers without an activity, such as
         * WordListAdapter.
         */
        @Throws(IOException::class)
        fun BOBdecodeSampledBitmapFromUri(context :  Context, path: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
            // First decode with inJustDecodeBounds=true to check dimensions
            val options: BitmapFactory.Options = BitmapFactory.Options()
            options.inJustDecodeBounds = true

            BitmapFactory.decodeStream(context.assets.open(path!!), null, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeStream(context.assets.open(path),null,options)
        }
        /**
         * Returns the largest power of two that keeps the halved size above both targets. Example,
         * 1000 × 800 to 100 × 100: the halves are 500 × 400 and the size goes 1, 2, 4; at 8, 500/8
         * = 62 is no longer above 100, so 4 is returned and the decode is 250 × 200.
         */
        fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1
            // Images already within the target keep a sample size of 1.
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
        fun fromHtml(html: String?): Spanned {
            // API 24 and above take a mode flag; older versions use the deprecated one-argument
            // form.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION") Html.fromHtml(html)
            }
        }

        /**
         * Returns [country letter, region name] for a region code, and BOE always gets ["EU",
         * "Europe"]. Otherwise the code must be "N/A" or a REGS name, or valueOf throws
         * IllegalArgumentException. "N/A" becomes NA, which takes the else branch and gives ["E",
         * "N/A"].
         */
        @JvmStatic
        fun getRegDet(preg: String): Array<String>
        {

            val rdet =  arrayOf("W" , "N/A")

            val regCode = if (preg == "N/A") "NA" else preg

            // BOE returns before valueOf, so any string is accepted there.
            if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                return   arrayOf( "EU" , "Europe")
            }


            val region = REGS.valueOf(regCode)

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

        /**
         * Turns words into a search-suggestion cursor with _id counting from 1. The name goes in
         * the intent-data-id column, so a chosen suggestion's intent carries it.
         */
        fun getCursorFromList(words: List<Word>): Cursor? {
            val columns = arrayOf(
                "_id",
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
            )
            val cursor = MatrixCursor(columns)
            val word: Iterator<Word> = words.iterator()
            var i = 1
            while (word.hasNext()) {
                val nextword = word.next()
                cursor.newRow()
                    .add("_id", i)
                    .add(SearchManager.SUGGEST_COLUMN_TEXT_1, nextword.suggest_text_1)
                    .add(SearchManager.SUGGEST_COLUMN_TEXT_2, nextword.suggest_text_2)
                    .add(
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                        nextword.suggest_text_1
                    )
                i++
            }
            return cursor
        }
    }
}
