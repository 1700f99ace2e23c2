/*
 * Store holds the setup shared by the store, ads and lifecycle tests. It resets static and consent
 * state, builds the launcher activity, follows a started screen, reads the action bar menu titles,
 * counts analytics log events and makes test purchases. StoreTest covers three cases. The Google
 * Remove Ads flow runs from the menu, the Amazon store answers only once the activity is resumed,
 * and each screen hosts the shared ad view in its own slot and logs consent.
 */
package com.cyvitor.common

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.RecyclerView
import com.amazon.device.iap.PurchasingService
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import global.Common
import global.Global
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Start-up and reset shared by the store, ads and lifecycle tests. */
object Store {
    /**
     * A getter, so each access gets the application of the test that is running.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Puts back ads on, no purchases or receipts, no Amazon answer ("NONE") and cleared consent,
     * so each test starts as on a fresh install.
     */
    fun reset() {
        Common.pGOOGBOK = 0; Common.pINSTALLER = "NONE"
        Global.PADS = true; Global.PAMZ_ONCE = false; Global.pADSC = false; BaseActivity.lastAZR = "NONE"
        BillingClient.setTestPurchases(null); PurchasingService.setTestReceipts(null)
        UserMessagingPlatform.getConsentInformation(app).reset()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The manifest's launcher activity, built as Android starts it. */
    fun build() = Robolectric.buildActivity(WildLifeDictionary::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName))

    /**
     * setup() runs create through resume, and idle delivers whatever the start posted.
     */
    fun launch() = build().setup().also { idle() }

    fun start() = launch().get()

    /**
     * Looks at the activity's queue of started intents first, then the application's, and builds
     * the screen found as a BaseActivity.
     */
    fun next(from: Activity): BaseActivity {
        val i = shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(i.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, i).setup().get().also { idle() } as BaseActivity
    }

    /** Titles of the options menu in the action bar. */
    fun menu(a: Activity): List<String> {
        // Depth-first search for the first ActionMenuView under the window. The !! fails if no
        // action bar menu was inflated.
        fun find(v: View): ActionMenuView? = v as? ActionMenuView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val m = find(a.window.decorView)!!.menu
        return (0 until m.size()).map { m.getItem(it).title.toString() }
    }

    /**
     * Counts log lines under the FirebaseAnalytics tag whose message contains the name.
     */
    fun events(name: String) = ShadowLog.getLogsForTag("FirebaseAnalytics").count { name in it.msg }

    fun consent() = UserMessagingPlatform.getConsentInformation(app).consentStatus

    /**
     * The purchase JSON holds only a product id and a token, and the signature is empty.
     */
    fun purchase(sku: String) = Purchase("{\"productId\":\"$sku\",\"purchaseToken\":\"t1\"}", "")

    fun amazonInstall() =
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.amazon.venezia", "com.amazon.venezia")
}

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    @Before
    fun setUp() = Store.reset()

    @Test
    fun googleSplashAsksConsentAndNoAdsMenuRunsBillingFlow() {
        val a = Store.start()
        assertEquals(2, Common.pGOOGBOK)
        assertTrue(Global.PADS)
        assertEquals(ConsentStatus.NOT_REQUIRED, Store.consent())
        // The first buy only raises a buy event, with no purchase yet, so ads and the menu item
        // stay.
        assertTrue(shadowOf(a).clickMenuItem(R.id.gonoads))
        Store.idle()
        assertNotNull(a.billingViewModel.buyEvent.value)
        assertTrue(Global.PADS)
        assertTrue("Remove Ads" in Store.menu(a))
        // The same flow, with the store now holding the purchase, brings it back.
        BillingClient.setTestPurchases(listOf(Store.purchase(Global.pNOADSP)))
        shadowOf(a).clickMenuItem(R.id.gonoads)
        Store.idle()
        assertTrue(a.billingViewModel.hasNOAds(Global.pNOADSP))
    }

    @Test
    fun amazonStoreAnswersOnceActiveAndUnpaidTurnsAdsOn() {
        Store.amazonInstall()
        // Only create and start run here, so the Amazon answer is still "NONE" and ads are off.
        val c = Store.build().create().start()
        Store.idle()
        assertFalse(Global.PADS)
        assertEquals("NONE", BaseActivity.lastAZR)
        // Resuming brings the answer "FALSE". That turns ads on, runs consent, logs the
        // not-purchased event once and shows Remove Ads again.
        c.resume().visible()
        Store.idle()
        assertEquals("FALSE", BaseActivity.lastAZR)
        assertTrue(Global.PADS)
        assertEquals(ConsentStatus.NOT_REQUIRED, Store.consent())
        assertEquals(1, Store.events("on_load_amz_noads_not_purchased"))
        assertTrue("Remove Ads" in Store.menu(c.get()))
    }

    @Test
    fun adsGoIntoEachScreensSlotAndConsentIsLogged() {
        val a = Store.start()
        assertEquals(1, Store.events("BA2 UMP OK"))
        a.findViewById<View>(Common.RID_BUTTON1).performClick()
        // After Browse, the ad view sits in the main list's slot admobLayoutm.
        assertSame(a.findViewById<LinearLayout>(R.id.admobLayoutm), a.adView.parent)
        assertTrue(a.adView.adListener is AdMobAdListener)
        Store.idle()
        // After idling, the ad view is hidden (GONE).
        assertEquals(View.GONE, a.adView.visibility)
        // Each menu screen gets its own ad slot, and its ad view keeps an AdMobAdListener.
        for ((item, slot) in listOf(R.id.settings to R.id.admobLayouts, R.id.info to R.id.admobLayouti,
                R.id.filters to R.id.admobLayoutf)) {
            shadowOf(a).clickMenuItem(item)
            val s = Store.next(a)
            assertEquals(slot, (s.adView.parent as View).id)
            assertTrue(s.adView.adListener is AdMobAdListener)
        }
        // Lays the list out so row 0 has a view, and tapping it opens the species screen with the
        // slot admobLayoutw.
        a.findViewById<RecyclerView>(Common.RID_LIST).apply { measure(0, 0); layout(0, 0, 480, 800) }
            .getChildAt(0).performClick()
        assertEquals(R.id.admobLayoutw, (Store.next(a).adView.parent as View).id)
    }
}
