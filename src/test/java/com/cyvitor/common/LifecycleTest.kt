/*
 * Robolectric tests of app-level behaviour around the main screen: the rating prompt, back
 * navigation, the back key, and backup of the BOBPrefs preferences. The Store helper supplies the
 * activities and is reset before each test.
 */
package com.cyvitor.common

import android.app.backup.BackupManager
import android.view.KeyEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import android.widget.Button
import android.widget.TextView
import global.Common
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    @Before
    fun setUp() = Store.reset()

    @Test
    fun ratingPromptAfterEnoughLaunchesAndDaysRateOpensPlayStore() {
        Store.start()
        assertNull(ShadowDialog.getLatestDialog())
        // As if launched pAR_LUP - 1 times since the first launch pAR_DUP days ago.
        Store.app.getSharedPreferences(Store.app.packageName + ".appirater", 0).edit()
            .putLong("launch_count", Common.pAR_LUP - 1L)
            .putLong("date_firstlaunch", System.currentTimeMillis() - Common.pAR_DUP * 86400000L - 60000).commit()
        val a = Store.start()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        assertEquals("Rate Birds Of Britain", d.findViewById<TextView>(R.id.ar_title).text.toString())
        d.findViewById<Button>(R.id.ar_rate).performClick()
        assertFalse(d.isShowing)
        assertEquals("https://play.google.com/store/apps/details?id=" + Store.app.packageName,
            shadowOf(a).nextStartedActivity.dataString)
        // Once Rate has been pressed, another start shows no new dialog, and the latest dialog is
        // still the old one.
        Store.start()
        assertEquals(d, ShadowDialog.getLatestDialog())
    }

    @Test
    fun backAfterBrowseRelaunchesMainAndSecondBackLeaves() {
        val c = Store.launch()
        val a = c.get()
        a.findViewById<View>(Common.RID_BUTTON1).performClick()
        // Back from Browse finishes this instance and relaunches the main screen instead of
        // leaving the app.
        a.onBackPressed()
        assertTrue(a.isFinishing)
        val b = Store.next(a)
        // The old controller is destroyed only after the new screen exists, so the two overlap.
        c.pause().stop().destroy()
        assertTrue(b is WildLifeDictionary)
        assertNotNull(b.findViewById(Common.RID_BUTTON1))
        b.onBackPressed()
        assertTrue(b.isFinishing)
        assertNull(shadowOf(b).nextStartedActivity)
    }

    @Test
    fun backKeyGoesBackOnce() {
        val a = Store.start()
        var backs = 0
        a.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { backs++ }
        })
        // A full down/up pair must reach the dispatcher exactly once, not once for each event.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, backs)
    }

    @Test
    fun prefsBackupAgentCoversBOBPrefsAndScreensReportChanges() {
        val info = Store.app.packageManager.getApplicationInfo(Store.app.packageName, 0)
        assertEquals(PrefsBackupAgent::class.java.name, info.backupAgentName)
        val a = Store.start()
        assertEquals(1, Store.app.getSharedPreferences("BOBPrefs", 0).getInt("TL", 0))
        val backup = shadowOf(BackupManager(Store.app))
        assertTrue(backup.isDataChanged)
        val agent = PrefsBackupAgent().apply { onCreate() }
        // The helper map and its list of preference groups are private to the framework's backup
        // classes. Reflection reads them to show that the agent backs up BOBPrefs alone.
        val helpers = ReflectionHelpers.getField<Map<String, Any>>(
            ReflectionHelpers.getField<Any>(agent, "mDispatcher"), "mHelpers")
        assertEquals(listOf("BOBPrefs"), ReflectionHelpers.getField<Array<String>>(helpers["prefs"], "mPrefGroups").toList())
        shadowOf(a).clickMenuItem(R.id.settings)
        val s = Store.next(a)
        val n = backup.dataChangedCount
        // Choosing imperial units in settings must report exactly one more data change and store
        // CM as false.
        s.findViewById<View>(R.id.radio_imp).performClick()
        assertEquals(n + 1, backup.dataChangedCount)
        assertFalse(Store.app.getSharedPreferences("BOBPrefs", 0).getBoolean("CM", true))
    }
}
