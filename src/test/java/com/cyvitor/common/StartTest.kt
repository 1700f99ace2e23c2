/*
 * Starts the launcher activity from the manifest's launch intent and checks the splash screen, the
 * lists loaded from the asset, and the first-launch preferences. It also checks that ParseUpdates
 * stores nothing when the version has the wrong format.
 */
package com.cyvitor.common

import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import global.Common
import global.Global
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's own start, from the manifest's launcher intent. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherShowsSplashWithListsLoadedFromTheAsset() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The manifest's launcher is WildLifeDictionary.
        assertEquals(WildLifeDictionary::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(WildLifeDictionary::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.findViewById<TextView>(R.id.splImgAtr).text.startsWith("Photo by Alex Sample"))
        assertEquals(listOf("Browse", "Browse by Location", "Search"),
            listOf(R.id.button1, R.id.button2, R.id.button3).map { activity.findViewById<Button>(it).text.toString() })
        // At start WLIST holds 9 entries, all with addval8 "C". SearchTest's unfiltered DAO query
        // returns 12 species.
        assertEquals(9, Common.WLIST.size)
        assertTrue(Common.WLIST.all { it.addval8 == "C" })
        assertTrue(Common.PCLIST.isNotEmpty() && Common.SLIST.isNotEmpty() && Common.MPLIST.isNotEmpty() && Common.CTYLIST.isNotEmpty())

        // The preferences file name is built from Global.pAppS5 followed by "Prefs".
        val prefs = app.getSharedPreferences(Global.pAppS5 + "Prefs", Context.MODE_PRIVATE)
        // After the first launch, TL is 1 and the first-time flag is stored as false. The default
        // values make the asserts fail if either was never written.
        assertEquals(1, prefs.getInt("TL", 0))
        assertEquals(false, prefs.getBoolean(Global.pAppS5 + "_FT", true))

        // An update whose version lacks the "CD" separator is dropped like malformed JSON.
        activity.ParseUpdates("{\"VER\":\"5.1\",\"UPD\":\"u\",\"PUPD\":\"p\"}")
        // LASTVER stays unset, so nothing from the rejected update was saved.
        assertEquals(null, prefs.getString("LASTVER", null))
    }
}
