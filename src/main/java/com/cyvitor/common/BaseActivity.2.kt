package com.cyvitor.common

import android.app.Activity
import android.app.SearchManager
import android.app.backup.BackupManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.amazon.device.iap.PurchasingService
import com.amazon.iap.IapManager
import com.amazon.iap.IapPurchasingListener
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationServices
import com.google.firebase.analytics.FirebaseAnalytics
import com.sbstrm.appirater.Appirater_Multi_Market
import global.Common
import global.Global
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

/**
 * Shared base activity. Its startup work runs only when a subclass calls onCreateMain().
 */
open class BaseActivity : AppCompatActivity(), LocationListener, ActivityCompat.OnRequestPermissionsResultCallback, DefaultLifecycleObserver {

    /**
     * Every key below lives in a prefs file named after pAppS5; for "BOE" that is "BOEPrefs".
     */
    private val PREFS_NAME = Global.pAppS5 + "Prefs"

    private var allsh = false

    private var client: FusedLocationProviderClient? = null

    private var thisVer: String? = null
    private var lastVer: String? = null

    private var mCheckBox: CheckBox? = null
    private var mTextView: TextView? = null

    private var county = "N/A"

    private var iapManager: IapManager? = null
    private var cl = 0

    /**
     * Startup for every screen built on this class. It loads prefs, sets the debug, ad and
     * installer globals, loads data and billing, runs first-launch or upgrade handling, then picks
     * the layout from the launch intent.
     */
    fun onCreateMain() {

        val settings = getSharedPreferences(PREFS_NAME, 0)

        if (Global.pDEBUG) Log.d("BaseActivity", "BOUGHT now Settings : " + settings.all + " |")

        Common.pCM = settings.getBoolean("CM", true)
        // Launch counter. A missing key reads as 0, so the first launch stores 1.
        Common.pTL = settings.getInt("TL", 0) + 1

        settings.edit().putInt("TL", Common.pTL).apply()

        val safeContext = this

        BackupManager(safeContext).dataChanged()

        if (Global.pDEBUG) Log.d("BaseActivity", "GA_OK = " + settings.getBoolean("GA_OK", true))

        if (!settings.getBoolean("GA_OK", true)) {

            FirebaseAnalytics.getInstance(safeContext).setAnalyticsCollectionEnabled(false)
        } else {

            FirebaseAnalytics.getInstance(safeContext).setAnalyticsCollectionEnabled(true)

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

        // lastVer is the version saved by an earlier run. "0" means none was saved, which is
        // treated as a fresh install.
        thisVer = settings.getString(Global.pAppS5 + "_VER", "0")

        lastVer = thisVer

        var pInfo: PackageInfo? = null
        try
        {

            pInfo = getPackageInfoCompat(packageManager

                    , packageName, 0)

            // thisVer becomes the installed versionName, so lastVer != thisVer marks an upgrade.
            thisVer = pInfo!!.versionName

        } catch (e: PackageManager.NameNotFoundException) {

            e.printStackTrace()
        }

        // A saved version containing "D" turns on debug logging and consume mode for this process.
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

            // Anyone upgrading from 1.0.0 is granted BOUGHT, which turns ads off in the check that
            // follows.
            if (lastVer.equals("1.0.0", ignoreCase = true)) {

                FASend.sendFA("upgrade_event", "boe_upgrade", "1.0.0 upgrade - had bought")

                settings.edit().putBoolean(Global.pAppS5 + "_BOUGHT", true).apply()
                BackupManager(safeContext).dataChanged()

            }

        }

        if (Global.pAppS5.equals("BOE", ignoreCase = true)) {

            if (settings.getBoolean(Global.pAppS5 + "_BOUGHT", false)) {

                if (Global.pDEBUG) Log.d("BaseActivity", "BOE BOUGHT !!  :  : " + lastVer + " : " + thisVer)

                FASend.sendFA("inapp_billing", "boe_bought", "User had bought")
                Global.pADS = false

            }
        }


        // pFL is cleared after the first load, so the image is decoded once per process.
        if (Common.pFL) {

            if (Global.pDEBUG) Log.d("BaseActivity", "Loading pDr")

            @Suppress("DEPRECATION")
            Common.pDr = loadAssetImage(Global.pAppS3)

            Common.pFL = false
        }

        BActivity = this


        val metrics = resources.displayMetrics

        densityDpi = metrics.densityDpi

        if (Global.pDEBUG) Log.d("BaseActivity", "Setting adMS to B")

        Common.isTablet = isTabletDeviceN(applicationContext)

        if (Global.pDEBUG)
            Log.d("BaseActivity", "Density DPI = " + densityDpi + " : isTablet = " + Common.isTablet + " : " + applicationContext.resources.configuration.smallestScreenWidthDp)

        val packageInfo = getPackageInfoCompat(packageManager, packageName, 0)

        // With no package info, the installer label depends only on the debug flag.
        if (packageInfo == null)

            if (Global.pDEBUG)

                Common.pINSTALLER = "DEBUG"

            else

                Common.pINSTALLER = "Not Set"

        else if (Global.pAMZT)

            Common.pINSTALLER = "com.amazon.venezia"

        else
            try {

                // API 30+ reads the installer from getInstallSourceInfo. Older levels use
                // getInstallerPackageName.
                Common.pINSTALLER = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    packageManager

                            .getInstallSourceInfo(

                                    applicationContext.packageName

                            )
                            .installingPackageName

                } else {

                    // On a null installer, Kotlin's toString() on a nullable value gives the text
                    // "null", not a null reference.
                    packageManager.getInstallerPackageName(packageName).toString()
                }

            } catch (e: Exception) {

                Common.pINSTALLER = "--"

                e.printStackTrace()
            }


        if (Global.pDEBUG) Log.i("BaseActivity", "pINSTALLER = " + Common.pINSTALLER)

        val dbGet = DbGetData()

        dbGet.setContext(safeContext)

        val startT = System.currentTimeMillis()

        // This blocks the calling (UI) thread until getDataOnce() returns, so Common.wLIST is
        // filled before any layout is set.
        runBlocking {

            dbGet.getDataOnce()
        }

        val elapsedT = System.currentTimeMillis() - startT

        if (Global.pDEBUG)
            Log.d("BaseActivity", "WLIST : " + Common.wLIST.size + " : " +
                    TimeUnit.MILLISECONDS.toSeconds(elapsedT).toDouble()
            )

        val listenr: Appirater_Multi_Market.RatingButtonListener = object : Appirater_Multi_Market.RatingButtonListener {

            override fun doRate() {

                if (Global.pDEBUG) Log.d("BaseActivity", "User Rates rate")

            }

            override fun doLater() {

                if (Global.pDEBUG) Log.d("BaseActivity", "User Rates later")

            }

            override fun doNever() {

                if (Global.pDEBUG) Log.d("BaseActivity", "User Rates NEVER")

            }
        }

        Appirater_Multi_Market.appLaunched(safeContext, listenr)

        // The Amazon listener registers only while pAMZ_ONCE is false. Ads go off before
        // registration.
        if (isAmazonEnv() && !Global.pAMZ_ONCE) {

            val apiAvailability = GoogleApiAvailability.getInstance()

            val available = apiAvailability.isGooglePlayServicesAvailable(safeContext)



            if (Global.pDEBUG) Log.i("BaseActivity", "On Create calling Am In App Listener " + Common.pINSTALLER + " : " + available)

            iapManager = IapManager(this)

            val listener = IapPurchasingListener(iapManager)

            if (Global.pDEBUG) Log.d("BaseActivity", "onCreate: registering PurchasingListener")

            Global.pADS = false

            PurchasingService.registerListener(applicationContext, listener)

        } else if (!isAmazonEnv()) {

            // Outside Amazon, pAMZ_ONCE is set and ads turn on. Google billing is then wired to
            // this activity's lifecycle.
            Global.pAMZ_ONCE = true
            Global.pADS = true

            // Observe the lifecycle of the BillingClient.

            safeContext.lifecycleOwner()?.lifecycle?.addObserver(billingClientLifecycle)

            // BillingViewModel.

            billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

            // Every non-null buyEvent starts a billing flow hosted by this activity.
            billingViewModel.buyEvent.observe(this, Observer { params ->

                if (params != null) {
                    billingClientLifecycle.launchBillingFlow(this@BaseActivity, params)
                }
            })

        }

        client = LocationServices.getFusedLocationProviderClient(this)

        val firstT = settings.getBoolean(Global.pAppS5 + "_FT", true)

        // Runs on first launch, on any version change, or when no version was ever saved.
        if (firstT ||

                !lastVer.equals(thisVer, ignoreCase = true) ||
                lastVer.equals("0", ignoreCase = true)
        ) {

            // Get BOE State

            if (Global.pAppS5.equals("BOE", ignoreCase = true)) {

                val bghtBOE = settings.getBoolean(Global.pAppS5 + "_BOUGHT", false)

                FASend.sendFA("inapp_billing", "boe_bought", "Install - " + bghtBOE + " : " + settings.all)

                if (Global.pDEBUG) Log.d("BaseActivity", "BOE BOUGHT App is loading First time : " + bghtBOE + " : " + lastVer + " : " + thisVer + " : " + settings.all + "|")

                // Writes an explicit false so the BOUGHT key exists and gets backed up.
                if (!bghtBOE) {
                    settings.edit().putBoolean(Global.pAppS5 + "_BOUGHT", false).apply()
                    BackupManager(safeContext).dataChanged()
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

            // The new version is saved only after showSplash() returns. If the process dies first,
            // this block runs again on the next launch.
            showSplash()

            if (!lastVer.equals("0", ignoreCase = true)) {

                FASend.sendFA("upgrade_event", "end_upgrade", "Upgrade to " + thisVer + " from " + lastVer + " ended, loop count = " + cl)

            }


            if (Global.pDEBUG) Log.d("BaseActivity", "Before PutVer  = " + settings.getString(Global.pAppS5 + "_VER", "0") + " :" + thisVer)

            // After these writes, lastVer equals thisVer next launch and this block is skipped.
            settings.edit().putBoolean(Global.pAppS5 + "_FT", false).apply()
            settings.edit().putString(Global.pAppS5 + "_VER", thisVer).apply()

            if (lastVer.equals("0", ignoreCase = true)) {

                if (Global.pDEBUG) Log.d("BaseActivity", "Setting GA Opt out to false as first load")

                // A fresh install always starts with analytics on, whatever GA_OK a backup
                // restored.
                settings.edit().putBoolean("GA_OK", true).apply()
                FirebaseAnalytics.getInstance(safeContext).setAnalyticsCollectionEnabled(true)

            }

            // Tells the backup service that prefs changed, so the new version and flags are
            // included.
            BackupManager(safeContext).dataChanged()

            if (Global.pDEBUG) Log.d("BaseActivity", "After PutVer  = " + settings.getString(Global.pAppS5 + "_VER", "0"))

        }

        if (Global.pDEBUG) Log.d("BaseActivity", "Package Installer = " + Common.pINSTALLER)

        FASend.sendFA("inapp_billing", "app_installer", Common.pINSTALLER)

        if (Global.pAppS5.equals("BOE", ignoreCase = true))
            setContentView(Common.rLAYOUT_MAIN_BOE)
        else
            setContentView(Common.rLAYOUT_MAIN_ADS)

        val mIntent = intent

        if (Global.pDEBUG) Log.d("BaseActivity", "Intent now : " + mIntent.action)

        // A suggestion tap (ACTION_VIEW) passes its data URI to WordActivity, and this activity
        // finishes.
        if (mIntent.action == Intent.ACTION_VIEW) {

            val wordIntent = Intent(safeContext, WordActivity::class.java)

            wordIntent.data = mIntent.data

            if (Global.pDEBUG)
                Log.d("BaseActivity", "SEARCH SUGGEST STATE : dbReady = , Query = " +
                        mIntent.action + " : " + mIntent.extras + " : " + mIntent.data
                )

            startActivity(wordIntent)
            finish()

        } else if (Intent.ACTION_SEARCH == mIntent.action) {

            adMobInit()

            // When pSrch is false, results show in the current layout. Otherwise the dedicated
            // search layout is loaded.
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

                // ACT_ONCE moves from "N" only once, so the first activity is reported a single
                // time.
                if (settings.getString("ACT_ONCE", "N").equals("N", ignoreCase = true)) {

                    settings.edit().putString("ACT_ONCE", "SEARCH").apply()
                    FASend.sendFA("ui_action", "first_activity", "DB FA - SEARCH GENERAL")

                }

                FASend.sendFA("ui_action", "search_action", Common.pQuery)

                mTextView = findViewById<View>(Common.rID_TEXT) as TextView?
                mCheckBox = findViewById<View>(Common.rID_CB1) as CheckBox?

                mCheckBox?.isChecked = false

                // Matches the unchecked box. The box is cleared before the listener is attached,
                // so that reset does not re-run the query.
                Common.pexcR = "N"

                mCheckBox?.setOnCheckedChangeListener { _, isChecked ->

                    if (Global.pDEBUG) Log.d("BaseActivity", "isChecked = $isChecked")

                    if (isChecked) {

                        Common.pexcR = "Y"

                    } else
                        Common.pexcR = "N"

                    if (Global.pDEBUG) Log.d("BaseActivity", "Q sel = " + Common.pexcR)

                    // Toggling the box re-runs the same query with the new exclude flag.
                    showResults(Common.pQuery, Common.pTypeF, Common.pexcR, county, true)

                }

                if (Global.pAppS5.equals("BOE", ignoreCase = true)) {

                    mCheckBox?.visibility = View.GONE

                }

                if (Global.pADS) {

                    val adContainer = findViewById<LinearLayout>(R.id.admobLayoutm)

                    if (Global.pAD_NETWORK.equals("A"))
                        loadAd(adContainer!!)

                }

                if (Global.pADS && Global.pADS_SP) {

                    if (Global.pDEBUG) Log.d("BaseActivity", "Ad isTablet - setting 98")

                    val layoutParams = adView.layoutParams as ViewGroup.LayoutParams
                    // Height in dp, converted to pixels by density. For example, 58 dp at density
                    // 2.0 gives 116 px.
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

            showSplash()

            addListenerOnButton()


        }
    }

    // Walks up to 20 wrapped base contexts looking for a LifecycleOwner
    fun Context.lifecycleOwner(): LifecycleOwner? {
        // Unwraps at most 20 levels. A context that neither is a LifecycleOwner nor a
        // ContextWrapper makes the cast throw. If no owner is found within 20 levels, null is
        // returned and no observer is added.
        var context: Context = this
        var tries = 20

        while (tries-- > 0 && context !is LifecycleOwner) {
            context = (context as ContextWrapper).baseContext
        }

        return if (context is LifecycleOwner) {
            context
        } else null

    }

    companion object {

        /**
         * Static handle to the latest activity that ran onCreateMain().
         */
        @JvmField
        var BActivity: Activity? = null

        var densityDpi: Int = 0

    }


}
