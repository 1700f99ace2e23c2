/*
 * Robolectric tests that launch the main screen as the launcher would, press Browse, and check the
 * species list against the bundled data: nine common species by default, twelve with the rare ones
 * included. The helpers measure and lay out views at a fixed size so that rows exist to be read.
 * tap and open turn the Intent a screen starts into a built WordActivity. Each test begins from
 * cleared BOBPrefs and reset Common values, since those statics outlive any single activity.
 */
package com.cyvitor.common

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import global.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Browse from the start screen, family spinner, common-only box, detail, previous/next. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    /**
     * Robolectric holds posted work on the main looper, so every click that posts work is followed
     * by this to run it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun reset() {
        RuntimeEnvironment.getApplication().getSharedPreferences("BOBPrefs", 0).edit().clear().commit()
        // The Common statics survive between tests, so the browse state is put back every time.
        // PCM true selects metric units, which the 14.0cm size below expects.
        Common.buttC = "N/A"; Common.pTypeF = "All"; Common.lpTypeF = ""; Common.pexcR = "Y"; Common.PPos = 0
        Common.PCM = true
    }

    /** Starts the app as the launcher does and presses Browse. */
    private fun browse(): WildLifeDictionary {
        val app = RuntimeEnvironment.getApplication()
        val a = Robolectric.buildActivity(WildLifeDictionary::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        idle()
        a.findViewById<Button>(R.id.button1).performClick()
        idle()
        return a
    }

    /** The rows the list shows: name, "family : latin", status. */
    private fun rows(a: WildLifeDictionary): List<List<String>> {
        val rv = a.findViewById<RecyclerView>(R.id.list)
        // A detached RecyclerView creates no children. An exact 1080x20000 measure and layout make
        // it bind every row at once, so childCount matches the rows shown (twelve at most here).
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { i ->
            val v = rv.getChildAt(i)
            listOf(R.id.word, R.id.addval6, R.id.addval11).map { v.findViewById<TextView>(it).text.toString() }
        }
    }

    /** Lays the window out as a frame would, so the spinner holds its selected view. */
    private fun layout(a: android.app.Activity) {
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /** Width of the bitmap in row [i]'s thumbnail: 160 for the photos, 100 for the placeholder. */
    private fun thumbWidth(a: android.app.Activity, i: Int) =
        (a.findViewById<RecyclerView>(R.id.list).getChildAt(i).findViewById<ImageView>(R.id.imgView).drawable as android.graphics.drawable.BitmapDrawable).bitmap.width

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun browseListsCommonSpeciesWithRows() {
        val a = browse()
        assertEquals("Browse : 9 results", text(a, R.id.text))
        val rows = rows(a)
        assertEquals(9, rows.size)
        assertEquals(listOf("European Robin", "Smaller Thrushes or Chats : Erithacus rubecula", "Resident"), rows[0])
        assertTrue(rows.none { it[0] in listOf("Hoopoe", "Bittern", "Waxwing") })
        assertEquals(160, thumbWidth(a, 0)) // bobp_european_robin.jpg
    }

    @Test
    fun familySpinnerReloadsListAndAllBringsAllBack() {
        val a = browse()
        val spinner = a.findViewById<Spinner>(R.id.spinner1)
        // Unticks the common-only box first so the family filter works on all twelve species,
        // which lets the rare Bittern appear among the herons.
        a.findViewById<CheckBox>(R.id.cb1).performClick()
        idle()
        layout(a)
        // Selects with animate false, and takes the index from spFAMILIES so the test follows the
        // spinner's own order.
        spinner.setSelection(global.Global.spFAMILIES.indexOf("Herons"), false)
        idle()
        assertEquals(listOf("Grey Heron", "Bittern"), rows(a).map { it[0] })
        assertEquals("Browse : 2 results", text(a, R.id.text))
        layout(a)
        spinner.setSelection(global.Global.spFAMILIES.indexOf("Divers"), false) // none in the data
        idle()
        assertEquals("No results", text(a, R.id.text))
        assertEquals(0, rows(a).size)
        layout(a)
        // Position 0 is All. With the box still unticked, all twelve species come back.
        spinner.setSelection(0, false)
        idle()
        assertEquals(12, rows(a).size)
    }

    @Test
    fun commonOnlyBoxShowsAndHidesRareSpecies() {
        val a = browse()
        val box = a.findViewById<CheckBox>(R.id.cb1)
        // The box starts ticked, which is why browse() shows nine rows.
        assertTrue(box.isChecked)
        box.performClick()
        idle()
        assertEquals("Browse : 12 results", text(a, R.id.text))
        val names = rows(a).map { it[0] }
        assertTrue(names.containsAll(listOf("Hoopoe", "Bittern", "Waxwing")))
        assertEquals(100, thumbWidth(a, names.indexOf("Waxwing"))) // no photo: the placeholder
        box.performClick()
        idle()
        assertEquals(9, rows(a).size)
        assertTrue(rows(a).none { it[0] == "Waxwing" })
    }

    /** Taps row [i] of the list and starts the WordActivity it asks for. */
    private fun tap(a: android.app.Activity, i: Int): WordActivity {
        // rows() is called here for its layout pass, so that child i exists before it is clicked.
        rows(a as WildLifeDictionary)
        a.findViewById<RecyclerView>(R.id.list).getChildAt(i).performClick()
        // The tap only records the started Intent, and open builds the WordActivity from it.
        return open(shadowOf(a).nextStartedActivity)
    }

    private fun open(intent: Intent): WordActivity {
        // Checks that the Intent targets WordActivity before building it, so a wrong target fails
        // here rather than during setup.
        assertEquals(WordActivity::class.java.name, intent.component!!.className)
        val w = Robolectric.buildActivity(WordActivity::class.java, intent).setup().get()
        idle()
        return w
    }

    @Test
    fun rowTapOpensSpeciesDetail() {
        val w = tap(browse(), 0)
        assertEquals("European Robin", w.intent.getStringExtra("word"))
        assertEquals("European Robin", text(w, R.id.word))
        assertEquals("Erithacus rubecula", text(w, R.id.definition))
        assertEquals("Resident", text(w, R.id.locstatus))
        assertEquals("14.0cm", text(w, R.id.size))
        assertEquals("Habitats : Woodland, Hedges, Gardens, Parks", text(w, R.id.habitat))
        assertEquals("Colours : Brown, Grey, Orange, White", text(w, R.id.colour))
        assertEquals("Photo by A. Sample, available under a Creative Commons CC BY-SA 2.0 license", text(w, R.id.imgAtr))
        assertNotNull(w.findViewById<ImageView>(R.id.image).drawable)
        assertTrue(w.findViewById<View>(R.id.image) is com.polites.android.GestureImageView)
        assertEquals("Wikipedia", text(w, R.id.addval1))
        assertEquals("BirdLife", text(w, R.id.addval7))
        // imageViewZ opens a help dialog whose title is checked. addval1 loads the species page
        // into the screen's own WebView.
        w.findViewById<ImageView>(R.id.imageViewZ).performClick()
        assertEquals("Pinch Zoom", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        w.findViewById<TextView>(R.id.addval1).performClick()
        assertEquals("https://en.m.wikipedia.org/wiki/European_robin", shadowOf(w.findViewById<android.webkit.WebView>(R.id.mainwebview)).lastLoadedUrl)

        // A name with no record makes WordActivity finish during setup.
        val gone = Robolectric.buildActivity(WordActivity::class.java,
            Intent(w, WordActivity::class.java).putExtra("word", "Dodo")).setup().get()
        assertTrue(gone.isFinishing)
    }

    @Test
    fun previousAndNextWalkTheListAndStopAtTheEnds() {
        val a = browse()
        val first = tap(a, 0)
        // Back from row 0 shows a toast instead of moving.
        first.findViewById<Button>(R.id.buttonb).performClick()
        assertEquals("No more this way", ShadowToast.getTextOfLatestToast())
        first.findViewById<Button>(R.id.buttonf).performClick()
        // Forward starts a new WordActivity for the next row, and back from it returns to the
        // first, so the walk follows list order.
        val second = open(shadowOf(first).nextStartedActivity)
        assertEquals("Blackbird", text(second, R.id.word))
        second.findViewById<Button>(R.id.buttonb).performClick()
        assertEquals("European Robin", text(open(shadowOf(second).nextStartedActivity), R.id.word))

        // Row 7 of 9 is second to last, so one forward step reaches the last row, Black-headed
        // Gull.
        val seventh = tap(a, 7)
        seventh.findViewById<Button>(R.id.buttonf).performClick()
        val last = open(shadowOf(seventh).nextStartedActivity)
        assertEquals("Black-headed Gull", text(last, R.id.word))
        // Clears the earlier toast so the check below can only pass on a new one.
        ShadowToast.reset()
        last.findViewById<Button>(R.id.buttonf).performClick()
        assertEquals("No more this way", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(last).nextStartedActivity)
    }
}
