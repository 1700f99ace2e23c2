/*
 * Robolectric tests that reach the species detail the way a user does and then drive its extras.
 * open() launches WildLifeDictionary from its launcher intent, clicks button1, scrolls the
 * RecyclerView until it finds the row whose word text equals the name, clicks that row and builds
 * WordActivity from the intent the tap recorded. Each test then works one feature: the gallery
 * scroll against its label and credit, the song popup with a shadowed MediaPlayer, the WebView
 * under the back key, and an outside link. The main looper is idled after every step so posted
 * work and layout run before anything is asserted.
 */
package com.cyvitor.common

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.polites.android.GestureImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The species detail's gallery, song and links, opened by a row tap of Browse. */
@RunWith(RobolectricTestRunner::class)
class WordExtrasTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Advances the paused main looper's clock by 100 ms and runs every task due by then; a task
     * posted with a longer delay is still waiting afterwards.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Starts the app, browses the common species and taps the row of [name]. */
    private fun open(name: String): WordActivity {
        val main = Robolectric.buildActivity(WildLifeDictionary::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        idle()
        main.findViewById<Button>(R.id.button1).performClick()
        idle()
        val list = main.findViewById<RecyclerView>(R.id.list)
        // Only laid-out rows have a view holder, so each position is scrolled to and idled before
        // it is looked up. firstNotNullOf throws NoSuchElementException when no row carries the
        // name, an empty list included, which fails the test.
        val row = (0 until list.adapter!!.itemCount).firstNotNullOf { i ->
            list.scrollToPosition(i)
            idle()
            list.findViewHolderForAdapterPosition(i)?.itemView
                ?.takeIf { it.findViewById<TextView>(R.id.word).text.toString() == name }
        }
        row.performClick()
        // Robolectric records started activities instead of starting them; declaring the type as
        // Intent makes a tap that started nothing fail here on Kotlin's null check.
        val intent: Intent = shadowOf(main).nextStartedActivity
        val word = Robolectric.buildActivity(WordActivity::class.java, intent).setup().get()
        idle()
        return word
    }

    /**
     * Depth-first: true when v itself is a c or any descendant is, so a MediaController nested
     * deep inside a window's views is still found.
     */
    private fun holds(v: View, c: Class<*>): Boolean =
        c.isInstance(v) || v is ViewGroup && (0 until v.childCount).any { holds(v.getChildAt(it), c) }

    private fun text(a: WordActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun galleryShowsTwoPanelsAndFlipsLabelAndCreditPastHalfWay() {
        val a = open("Blackbird")
        val sv = a.findViewById<CustomHorizontalScrollView>(R.id.horizontalScrollView)
        val gallery = a.findViewById<LinearLayout>(R.id.mygallery)
        assertEquals(2, gallery.childCount)
        // A positive width proves layout ran, so the width checks below cannot pass as 0 equals 0.
        assertTrue(sv.width > 0)
        for (i in 0..1) {
            val gi = (gallery.getChildAt(i) as ViewGroup).getChildAt(0) as GestureImageView
            assertEquals(sv.width, gi.layoutParams.width)
            assertTrue(gi.drawable != null)
        }
        val male = "Photo by B. Example, available under a Creative Commons CC BY 2.0 license"
        val female = "Photo by L. Example, available under a Creative Commons CC BY 2.0 license"
        assertEquals("Male", text(a, R.id.gallText))
        assertEquals(male, text(a, R.id.imgAtr))
        // One pixel short of half way keeps the first panel's label: with a width of 480,
        // scrolling to 239 still gives Male and scrolling to 480 gives Female.
        sv.scrollTo(sv.width / 2 - 1, 0)
        assertEquals("Male", text(a, R.id.gallText))
        sv.scrollTo(sv.width, 0)
        assertEquals("Female", text(a, R.id.gallText))
        assertEquals(female, text(a, R.id.imgAtr))
        sv.scrollTo(0, 0)
        assertEquals("Male", text(a, R.id.gallText))
        assertEquals(male, text(a, R.id.imgAtr))
    }

    @Test
    fun songButtonPlaysTheAssetInThePopupAndCloseReleasesIt() {
        // The player's source is told apart by the asset's offset in the package.
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
        val afd = app.assets.openFd("bobs_european_robin.ogg")
        // MediaInfo(2000, 0) gives the source a 2000 ms duration and no preparation delay, so
        // preparing finishes without the clock having to move.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.fileDescriptor, afd.startOffset, afd.length), MediaInfo(2000, 0))
        var player: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
        val a = open("European Robin")
        val song = a.findViewById<Button>(R.id.button_song)
        assertEquals(View.VISIBLE, song.visibility)
        song.performClick()
        idle()
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        assertEquals("Song recorded by M. Recorder, available under a Creative Commons CC BY-SA 4.0 license",
            popup.contentView.findViewById<TextView>(R.id.now_playing_text).text.toString())
        val sp = shadowOf(player)
        assertEquals(ShadowMediaPlayer.State.STARTED, sp.state)
        // The MediaController shows in its own window through the activity's window manager, so it
        // is searched for among the window views rather than in the popup content.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(a.windowManager).views
        assertTrue(windows.any { holds(it, MediaController::class.java) })
        popup.contentView.findViewById<Button>(R.id.button_cancel).performClick()
        // END is the shadow state after release(), so the close button both releases the player
        // and dismisses the popup.
        assertEquals(ShadowMediaPlayer.State.END, sp.state)
        assertFalse(popup.isShowing)
    }

    @Test
    fun songButtonIsGoneWithoutTheAsset() {
        val a = open("Blue Tit")
        assertEquals(View.GONE, a.findViewById<Button>(R.id.button_song).visibility)
    }

    @Test
    fun wikipediaLoadsInTheWebViewAndBackWalksHistoryThenTheDetail() {
        val a = open("European Robin")
        a.findViewById<TextView>(R.id.addval1).performClick()
        val wv = a.findViewById<WebView>(R.id.mainwebview)
        assertTrue(wv is GLWebView)
        val sw = shadowOf(wv)
        val mobile = "https://en.m.wikipedia.org/wiki/European_robin"
        assertEquals(mobile, sw.lastLoadedUrl)
        // Robolectric's WebView loads nothing, so no progress would arrive by itself; the chrome
        // client is called by hand instead.
        sw.webChromeClient.onProgressChanged(wv, 30)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Loading...", dialog.findViewById<TextView>(R.id.pd_txt).text.toString())
        sw.webChromeClient.onProgressChanged(wv, 100)
        assertFalse(dialog.isShowing)
        // The page, then a link followed on it.
        sw.pushEntryToHistory(mobile)
        sw.pushEntryToHistory("https://en.m.wikipedia.org/wiki/Thrush")
        // With two entries in the shadow's history the WebView can go back, so the first back
        // returns to the mobile page and the WebView stays shown.
        a.onBackPressed()
        assertEquals(mobile, wv.url)
        assertTrue(wv.isShown)
        // With one entry left there is nowhere to go back, so the second back removes the WebView
        // and restores the detail without finishing.
        a.onBackPressed()
        assertNull(a.findViewById<View>(R.id.mainwebview))
        assertEquals("European Robin", text(a, R.id.word))
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun birdLifeLinkOpensTheBrowser() {
        val a = open("European Robin")
        val link = a.findViewById<TextView>(R.id.addval7)
        assertEquals("BirdLife", link.text.toString())
        link.performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://datazone.birdlife.org/species/factsheet/european-robin-erithacus-rubecula", intent.dataString)
        // This link leaves the detail on screen, unlike the Wikipedia link, which swaps in the
        // WebView.
        assertEquals("European Robin", text(a, R.id.word))
    }
}
