/*
 * Drives the app's screens under Robolectric, starting from the launcher activity and moving
 * through the options menu to Filters, Settings and Info, then checks what each screen shows or
 * saves. The companion helpers are shared with other tests. browse() builds the start screen and
 * taps Browse. open() taps a menu item, checks which screen it started and builds that screen.
 * pick() works a spinner's choice dialog. The app keeps filter, unit and ad state in static fields
 * of Common, Global and Filters, so resetScreens must run before every test or earlier choices
 * change later menus and lists.
 */
package com.cyvitor.common

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tordano.widget.MultiSelectSpinner
import global.Common
import global.Global
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/** From the app's start: options menu, Filters, Settings and Info. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Runs before each test, so preferences and static fields left by an earlier test cannot
     * change which menu items or list rows appear.
     */
    @Before
    fun reset() = resetScreens()

    @Test
    fun menuHoldsItemsByAdStateAndOpensEachScreen() {
        val main = browse().get()
        // The Remove Ads item gonoads is present because resetScreens set Global.PADS to true.
        assertEquals(listOf(R.id.search, R.id.filters, R.id.info, R.id.settings, R.id.gonoads), menuIds(main))
        assertTrue(open(main, R.id.info, Info::class.java).get().findViewById<TextView>(R.id.textView0).text.startsWith("Birds Of Britain"))
        // Counts how many of the four filter ids resolve to a MultiSelectSpinner, so 4 means every
        // filter is a multi-select.
        assertEquals(4, open(main, R.id.filters, Filters::class.java).get().run { listOf(R.id.multispC, R.id.multispH, R.id.multispMH, R.id.multispS).count { findViewById<View>(it) is MultiSelectSpinner } })
        assertTrue(open(main, R.id.settings, Settings::class.java).get().findViewById<View>(R.id.radio_imp).isShown)
        // Setting a type filter first shows that choosing Search resets it to "All".
        Common.pTypeF = "Swans"
        assertTrue(shadowOf(main).clickMenuItem(R.id.search))
        assertEquals("All", Common.pTypeF)
        // menuIds builds a fresh RoboMenu each call, so the flag change shows without recreating
        // the activity.
        Global.PADS = false
        assertEquals(listOf(R.id.search, R.id.filters, R.id.info, R.id.settings), menuIds(main))
    }

    @Test
    fun filtersSaveReloadsTheBrowseListWithItsDescription() {
        // Keeps the controller rather than the activity, because the test pauses and resumes it.
        val main = browse()
        val f = open(main.get(), R.id.filters, Filters::class.java).get()
        // Labels must equal the toString of an adapter item, or pick fails.
        pick(f, R.id.multispC, "Black")
        pick(f, R.id.multispS, "Large (>90cm)")
        f.findViewById<View>(R.id.buttonfs).performClick()
        assertTrue(f.isFinishing)
        // Pausing and resuming the main screen makes it rebuild its list from the saved filters,
        // and idle lets that reload finish before the asserts.
        main.pause().resume(); idle()
        assertEquals("Browse : 2 results", text(main.get(), R.id.text))
        assertEquals("Filters : Colour = Black and Size = Large (>90cm) ", text(main.get(), R.id.textF))
        // Black and Large together leave two species, in this order.
        assertEquals(listOf("Mute Swan", "Grey Heron"), Common.WLIST.map { it.suggest_text_1 })
        // Unticking "common only" keeps the filters on the whole list.
        main.get().findViewById<View>(R.id.cb1).performClick(); idle()
        assertEquals("Browse : 2 results", text(main.get(), R.id.text))
    }

    @Test
    fun settingsSaveAnalyticsUnitsAndRunConsent() {
        // The main controller stays alive so that sizeOf can open a species from its list after
        // the settings change.
        val main = browse()
        val s = open(main.get(), R.id.settings, Settings::class.java).get()
        val box = s.findViewById<android.widget.CheckBox>(R.id.cbs)
        // The consent button logs the event through Log under the FirebaseAnalytics tag, which
        // ShadowLog records.
        s.findViewById<View>(R.id.buttonADC).performClick(); idle()
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("asked_for_admob_consent_settings") })
        // After the preferences are cleared, the analytics box starts ticked.
        assertTrue(box.isChecked)
        box.performClick()
        s.findViewById<View>(R.id.radio_imp).performClick()
        val prefs = s.getSharedPreferences("BOBPrefs", 0)
        // Defaults of true make the asserts fail unless false was actually written to the
        // preferences.
        assertFalse(prefs.getBoolean("GA_OK", true))
        assertFalse(prefs.getBoolean("CM", true))
        assertFalse(Common.PCM)
        // A newly opened Settings screen shows the box unticked, so it reads its state back from
        // the saved preferences.
        assertFalse(open(main.get(), R.id.settings, Settings::class.java).get().findViewById<android.widget.CheckBox>(R.id.cbs).isChecked)
        // With imperial units chosen, the Mute Swan's size is shown in feet.
        assertEquals("4-5ft", sizeOf(main.get(), "Mute Swan"))
        // Switching to metric sets Common.PCM at once, and the size of the same species changes to
        // metres.
        s.findViewById<View>(R.id.radio_metric).performClick()
        assertTrue(Common.PCM)
        assertEquals("1.25-1.6m", sizeOf(main.get(), "Mute Swan"))
    }

    @Test
    fun infoShowsVersionLinksAttributionLicencesAndPrivacy() {
        // The version text holds the version name, then the version code in brackets.
        val info = open(browse().get(), R.id.info, Info::class.java).get()
        assertEquals("Birds Of Britain v5.3.0 (103) from Sample Studio", text(info, R.id.textView0))
        // The urls are the URLSpans inside the TextView's text, in the order they appear.
        val links = info.findViewById<TextView>(R.id.textView1).urls.map { it.url }
        assertEquals(listOf("https://play.google.com/store/apps/details?id=com.cyvitor.birdsofeurope",
            "https://play.google.com/store/apps/details?id=com.cyvitor.mammalsofbritain"), links)
        assertTrue(text(info, R.id.textView2).contains("BirdTrack. Available at: www.birdtrack.net"))
        assertTrue(info.findViewById<TextView>(R.id.textView3).urls.any { it.url == "https://www.apache.org/licenses/LICENSE-2.0.html" })
        assertEquals(listOf(Common.pPP_URL), info.findViewById<TextView>(R.id.textView4).urls.map { it.url })
    }

    /**
     * Taps a species row in the browse list and returns the size text shown by the WordActivity it
     * starts. findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
     * list first gets a tall layout. If the name is not in WLIST, indexOfFirst gives -1 and the !!
     * fails the test.
     */
    private fun sizeOf(main: Activity, name: String): String {
        val rv = main.findViewById<RecyclerView>(R.id.list)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 20000)
        rv.findViewHolderForAdapterPosition(Common.WLIST.indexOfFirst { it.suggest_text_1 == name })!!.itemView.performClick()
        // The started intent is built into a real WordActivity, because Robolectric does not start
        // it on its own.
        val word = Robolectric.buildActivity(WordActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        return text(word, R.id.size)
    }

    companion object {
        /**
         * Clears the app's preferences and sets the static fields to the state that every test
         * here assumes: ads on, no consent asked, type "All", imperial units and no filter
         * choices. commit writes the cleared preferences before the next activity reads them.
         */
        fun resetScreens() {
            RuntimeEnvironment.getApplication().getSharedPreferences("BOBPrefs", 0).edit().clear().commit()
            Common.buttC = "N/A"; Common.pexcR = "Y"; Common.pTypeF = "All"; Common.PFL_REF = false; Common.PCM = true
            Global.PADS = true; Global.pADSC = false
            // The selection collections are cleared in place rather than replaced.
            listOf(Common.pselectedC, Common.pselectedH, Common.pselectedMH, Common.pselectedS).forEach { it.clear() }
            // Each filter text field goes back to the literal string "null".
            Filters.fltStrC = "null"; Filters.fltStrH = "null"; Filters.fltStrMH = "null"; Filters.fltStrS = "null"
        }

        /**
         * Runs every task posted to the main looper, such as list loads started by a click.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

        /** The app's start, then Browse (button1). */
        fun browse(): ActivityController<WildLifeDictionary> {
            // Uses the manifest's launch intent, so the activity starts the way Android would
            // start it.
            val app = RuntimeEnvironment.getApplication()
            // setup() takes the activity through create, start and resume before the splash
            // buttons are looked up.
            val c = Robolectric.buildActivity(WildLifeDictionary::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
            idle()
            c.get().findViewById<View>(R.id.button1).performClick()
            idle()
            return c
        }

        fun menuIds(a: Activity): List<Int> {
            val menu = RoboMenu(a)
            // Both callbacks run, so items that onPrepareOptionsMenu hides are missing from the
            // result, as on a device.
            a.onCreateOptionsMenu(menu)
            a.onPrepareOptionsMenu(menu)
            return (0 until menu.size()).map { menu.getItem(it).itemId }
        }

        /** Picks a menu item and starts the screen it asked for. */
        fun <T : Activity> open(from: Activity, item: Int, cls: Class<T>): ActivityController<T> {
            // Clicking through the shadow calls the activity's menu handler, which records the
            // intent it starts instead of launching a screen.
            shadowOf(from).clickMenuItem(item)
            // nextStartedActivity takes the oldest recorded intent off the queue, so each call
            // sees the next start.
            val next = shadowOf(from).nextStartedActivity
            // Fails at once if the item started a different screen than expected.
            assertEquals(cls.name, next.component!!.className)
            val c = Robolectric.buildActivity(cls, next).setup()
            idle()
            return c
        }

        /** Opens a filter spinner's dialog, taps each label's row, then OK. */
        fun pick(f: Activity, spinner: Int, vararg labels: String) {
            // Tapping the spinner opens its choice dialog, and idle lets it show.
            f.findViewById<View>(spinner).performClick(); idle()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            val lv: ListView = dialog.listView
            for (label in labels) {
                // first throws if no row has that label.
                val pos = (0 until lv.adapter.count).first { lv.adapter.getItem(it).toString() == label }
                // ListView only has child views for visible rows, so the row is scrolled into view
                // first. Its child index is its position minus firstVisiblePosition.
                lv.setSelection(pos); idle()
                lv.performItemClick(lv.getChildAt(pos - lv.firstVisiblePosition), pos, pos.toLong())
            }
            // The positive button confirms the ticked rows to the spinner.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        }
    }
}
