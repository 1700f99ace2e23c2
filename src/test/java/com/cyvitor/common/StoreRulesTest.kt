/*
 * Checks the rules that decide whether ads show and whether the rating prompt appears. setNoAds
 * acts only on the first report or on a change. Google purchases and Amazon receipts turn ads off,
 * and Amazon error answers show a toast. Amazon environment detection and the
 * Appirater_Multi_Market thresholds and buttons are also covered. Store.reset() runs before each
 * test. Each test sets purchases or receipts on BillingClient and PurchasingService before
 * Store.start() builds the launcher activity. prompt() writes the rating counters to preferences
 * and reports whether appLaunched showed a new dialog.
 */
package com.cyvitor.common

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.iap.MySku
import com.android.billingclient.api.BillingClient
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.sbstrm.appirater.Appirater_Multi_Market
import global.Common
import global.Global
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers.getStaticField
import org.robolectric.util.ReflectionHelpers.setStaticField
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StoreRulesTest {
    @Before
    fun setUp() = Store.reset()

    @Test
    fun setNoAdsActsOnFirstReportAndOnChangeOnly() {
        val a = Store.start()
        // A second reset after start makes the next setNoAds count as the first report from a
        // store.
        Store.reset() // as if no store had answered yet
        Global.PADS = false
        // On the first report, false turns ads on even though PADS was false, and the consent
        // check runs and ends as NOT_REQUIRED.
        a.setNoAds(false, "t")
        Store.idle()
        assertTrue(Global.PADS)
        assertEquals(ConsentStatus.NOT_REQUIRED, Store.consent())
        // With consent cleared, a repeated false report does not run the consent check again, so
        // the status stays UNKNOWN.
        UserMessagingPlatform.getConsentInformation(a).reset()
        a.setNoAds(false, "t")
        Store.idle()
        assertEquals(ConsentStatus.UNKNOWN, Store.consent())
        // A change to true turns ads off and removes Remove Ads from the action bar menu.
        a.setNoAds(true, "t")
        Store.idle()
        assertFalse(Global.PADS)
        assertFalse("Remove Ads" in Store.menu(a))
    }

    @Test
    fun googlePurchaseTurnsAdsOffAtEveryStartOfTheMainScreen() {
        BillingClient.setTestPurchases(listOf(Store.purchase(Global.pNOADSP)))
        val c = Store.launch()
        val a = c.get()
        assertFalse(Global.PADS)
        assertFalse("Remove Ads" in Store.menu(a))
        // Consent is not requested while ads are off.
        assertEquals(ConsentStatus.UNKNOWN, Store.consent())
        // Back after Browse starts a new main screen, which turns ads on until the purchases answer.
        a.findViewById<View>(Common.RID_BUTTON1).performClick()
        a.onBackPressed()
        val b = Store.next(a)
        // The old screen is destroyed before idling, so only the new screen's purchase answer
        // decides PADS.
        c.pause().stop().destroy()
        Store.idle()
        assertFalse(Global.PADS)
        // purchaseForProduct gives null both for a null list and for a list without the no-ads
        // product.
        assertNull(b.billingViewModel.purchaseForProduct(null, Global.pNOADSP))
        assertNull(b.billingViewModel.purchaseForProduct(listOf(Store.purchase("other")), Global.pNOADSP))
    }

    @Test
    fun amazonReceiptCountsForOurSkuInItsMarketplace() {
        val locale = Locale.getDefault()
        // The default locale is set to the UK, and the finally block restores it along with the
        // test receipts.
        Locale.setDefault(Locale.UK)
        try {
            PurchasingService.setTestReceipts(listOf(Receipt("r1", Global.pNOADSP_AM, false)))
            Store.amazonInstall()
            val a = Store.start()
            assertFalse(Global.PADS)
            assertFalse("Remove Ads" in Store.menu(a))
            assertEquals(ConsentStatus.UNKNOWN, Store.consent())
        } finally {
            Locale.setDefault(locale)
            PurchasingService.setTestReceipts(null)
        }
        // fromSku matches the Amazon SKU only with the marketplace "gb", in either case. It
        // rejects "US" and the Google product id.
        assertSame(MySku.GONOADS, MySku.fromSku(Global.pNOADSP_AM, "gb"))
        assertNull(MySku.fromSku(Global.pNOADSP_AM, "US"))
        assertNull(MySku.fromSku(Global.pNOADSP, "GB"))
    }

    @Test
    fun amazonErrorAnswerShowsToastUnlessCancelled() {
        Store.amazonInstall()
        val a = Store.start()
        // Reads the listener that the app registered with PurchasingService through reflection,
        // then sends it a FAILED purchase-updates answer.
        getStaticField<PurchasingListener>(PurchasingService::class.java, "listener").onPurchaseUpdatesResponse(
            PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.FAILED, null, emptyList(), false))
        assertEquals("Couldn't make Amazon Store in app Purchase - purchase updates FAILED", ShadowToast.getTextOfLatestToast())
        val shown = ShadowToast.shownToastCount()
        // A message containing "cancelled" shows no toast, so the toast count does not change.
        a.showAMZMessage("purchase cancelled")
        assertEquals(shown, ShadowToast.shownToastCount())
    }

    @Test
    fun amazonEnvFromInstallerMakerOrWindows() {
        val (maker, model) = Build.MANUFACTURER to Build.MODEL
        // Sets the installer and the Build maker and model through reflection, then asks
        // BaseActivity.isAmazonEnv().
        fun env(installer: String, mk: String = maker, md: String = model): Boolean {
            Common.pINSTALLER = installer
            setStaticField(Build::class.java, "MANUFACTURER", mk)
            setStaticField(Build::class.java, "MODEL", md)
            return BaseActivity.isAmazonEnv()
        }
        try {
            assertFalse(env("--"))
            assertTrue(env("com.amazon.venezia"))
            assertTrue(env("--", "Amazon"))
            // The Amazon maker counts with the installer "--" but not with an empty installer,
            // while the model "Subsystem for Android(TM)" counts even with an empty installer.
            assertFalse(env("", "Amazon"))
            assertTrue(env("", md = "Subsystem for Android(TM)"))
        } finally {
            // Restores the installer to "NONE". The Build fields are not explicitly passed, so
            // they fall back to the maker and model saved at the start.
            env("NONE")
        }
    }

    /** The dialog this launch shows, after the given launches, days and reminder (days ago). */
    private fun prompt(a: Activity, launch: Int, days: Double, remind: Double = -1.0, flag: String = ""): Dialog? {
        val now = System.currentTimeMillis()
        a.getSharedPreferences(a.packageName + ".appirater", 0).edit().putLong("launch_count", launch - 1L)
            .putLong("date_firstlaunch", now - (days * 86400000).toLong())
            .putLong("date_reminder_pressed", if (remind < 0) 0 else now - (remind * 86400000).toLong())
            .putBoolean("dontshow", flag == "dontshow").putBoolean("rateclicked", flag == "rateclicked").commit()
        val before = ShadowDialog.getLatestDialog()
        Appirater_Multi_Market.appLaunched(a, OnCreateMainRatingButtonListener())
        return ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing }
    }

    @Test
    fun ratingPromptThresholds() {
        val a = Store.start()
        val (lup, dup) = Common.pAR_LUP to Common.pAR_DUP.toDouble()
        // One launch short of pAR_LUP gives no prompt, even well past pAR_DUP days.
        assertNull(prompt(a, lup - 1, dup + 1))
        assertNull(prompt(a, lup, dup - 0.1))
        assertNotNull(prompt(a, lup, dup + 0.01))
        // After Remind Later, the prompt waits pAR_DBR days from the reminder.
        assertNull(prompt(a, lup, dup + 1, Common.pAR_DBR - 0.1))
        assertNotNull(prompt(a, lup, dup + 1, Common.pAR_DBR + 0.01))
        assertNull(prompt(a, lup + 5, dup + 1, flag = "dontshow"))
        assertNull(prompt(a, lup + 5, dup + 1, flag = "rateclicked"))
        // With versioncode set to -1 in the appirater preferences, no prompt shows even though the
        // counts qualify.
        a.getSharedPreferences(a.packageName + ".appirater", 0).edit().putInt("versioncode", -1).commit()
        assertNull(prompt(a, lup + 5, dup + 1))
    }

    @Test
    fun ratingButtonsStoreTheirChoiceAndAmazonRatesOnAmazon() {
        val a = Store.start()
        val prefs = a.getSharedPreferences(a.packageName + ".appirater", 0)
        fun show() = prompt(a, Common.pAR_LUP, Common.pAR_DUP + 1.0)!!
        // Remind Later stores the current time as the reminder time.
        show().findViewById<Button>(R.id.ar_rateLater).performClick()
        assertTrue(System.currentTimeMillis() - prefs.getLong("date_reminder_pressed", 0) < 60000)
        // Cancel sets dontshow, which on its own suppresses later prompts.
        show().findViewById<Button>(R.id.ar_cancel).performClick()
        assertTrue(prefs.getBoolean("dontshow", false))
        // The Amazon installer makes the message name the Amazon store, and Rate opens this
        // package's page there.
        Common.pINSTALLER = "com.amazon.venezia"
        val d = show()
        assertTrue("Amazon App Store" in d.findViewById<TextView>(R.id.ar_message).text)
        d.findViewById<Button>(R.id.ar_rate).performClick()
        assertEquals("https://www.amazon.co.uk/gp/mas/dl/android?p=" + a.packageName, shadowOf(a).nextStartedActivity.dataString)
        assertTrue(prefs.getBoolean("rateclicked", false))
    }
}
