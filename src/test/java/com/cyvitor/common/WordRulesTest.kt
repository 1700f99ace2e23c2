/*
 * Robolectric tests that call WildLifeDictionary.getWordMatches directly and read the names it
 * leaves in Common.WLIST, then build WordActivity for European Robin after rewriting that one row
 * of the list, so the detail's size and credit text follow only the changed field. start() resets
 * preferences and the static Common flags before each launch, since they outlive a single test.
 */
package com.cyvitor.common

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import global.Common
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules the browse and detail jobs rest on: getWordMatches' query, the size text, the photo credit. */
@RunWith(RobolectricTestRunner::class)
class WordRulesTest {

    private lateinit var main: WildLifeDictionary

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("BOBPrefs", 0).edit().clear().commit()
        // PCM true gives the metric size text the first assertions of sizeShowsMetricOrImperial
        // expect; Common is static, so a value left by one test would otherwise reach the next.
        Common.buttC = "B"; Common.PCM = true
        main = Robolectric.buildActivity(WildLifeDictionary::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The result is read back from Common.WLIST, which the call fills, in the order the query
     * returned it.
     */
    private fun matches(query: String, family: String, excR: String, habs: String? = null, colour: String = "%null%",
                        sizes: String? = null, groups: String? = null, search: Boolean = false): List<String> {
        main.getWordMatches("B", query, family, excR, habs, colour, sizes, groups, "", search)
        return Common.WLIST.map { it.suggest_text_1 }
    }

    @Test
    fun getWordMatchesBuildsClausesAndArguments() {
        assertEquals(12, matches("*", "All", "N").size)
        assertEquals(9, matches("*", "*", "Y").size)
        assertEquals(listOf("Grey Heron", "Bittern"), matches("*", "Herons", "N"))
        assertEquals(listOf("Grey Heron"), matches("*", "Herons", "Y"))
        // habitats OR'd, colour, sizes OR'd, habitat groups OR'd, each bound in clause order
        assertEquals(listOf("European Robin", "Blackbird", "Common Buzzard", "Black-headed Gull"),
            matches("*", "All", "Y", "Woodland,Fields", "%Brown%", "S,M"))
        // Adding habitat group U on top of the same filters drops Common Buzzard, so each clause
        // narrows the result rather than widening it.
        assertEquals(listOf("European Robin", "Blackbird", "Black-headed Gull"),
            matches("*", "All", "Y", "Woodland,Fields", "%Brown%", "S,M", "U"))
        // a name query matches inside the name; a search sorts by name
        assertEquals(listOf("Blackbird", "Blue Tit", "Black-headed Gull"), matches("bl", "All", "N"))
        assertEquals(listOf("Black-headed Gull", "Blackbird", "Blue Tit"), matches("bl", "All", "N", search = true))
        assertEquals(listOf("Bittern"), matches("ern", "Herons", "N"))
    }

    /** Opens the detail for European Robin with [change] applied to its row, as a row tap sends it. */
    private fun detail(change: (Word) -> Word): WordActivity {
        // Fills WLIST with every species, European Robin among them, before its row is changed.
        matches("*", "All", "Y")
        Common.WLIST = Common.WLIST.map { if (it.suggest_text_1 == "European Robin") change(it) else it }
        val w = Robolectric.buildActivity(WordActivity::class.java,
            Intent(main, WordActivity::class.java).putExtra("word", "European Robin")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return w
    }

    /**
     * addval2 holds the size in centimetres, as one number or a range.
     */
    private fun size(value: String) = detail { it.copy(addval2 = value) }.findViewById<TextView>(R.id.size).text.toString()

    @Test
    fun sizeShowsMetricOrImperial() {
        // Metric keeps one decimal and moves to metres for 125-160 but not for 90-120, so the unit
        // does not follow the upper bound alone.
        assertEquals(listOf("14.0cm", "24.0-25.0cm", "1.25-1.6m", "90.0-120.0cm"),
            listOf("14", "24-25", "125-160", "90-120").map { size(it) })
        Common.PCM = false
        // Imperial rounds to the nearest unit: 14 / 2.54 = 5.5 gives 6in; 25-26 gives 9.8 and
        // 10.2, both 10, so the range collapses to 10in; 125-160 cm is 49-63 in, shown as 4-5ft.
        assertEquals(listOf("6in", "10in", "35-39in", "4-5ft", "8-10in"),
            listOf("14", "25-26", "90-98", "125-160", "20-25").map { size(it) })
    }

    /**
     * Returns the plain text with the URLs of its URLSpans; the cast fails if the credit was set
     * as unspanned text.
     */
    private fun credit(change: (Word) -> Word): Pair<String, List<String>> {
        val t = detail(change).findViewById<TextView>(R.id.imgAtr).text
        return t.toString() to (t as Spanned).getSpans(0, t.length, URLSpan::class.java).map { it.url }
    }

    @Test
    fun photoCreditFollowsTheLicence() {
        val pic = "https://commons.wikimedia.org/wiki/File:Example_european_robin.jpg"
        // addval5 chooses the licence part: "NONE" leaves the name alone, "Public Domain" adds
        // that wording, and a licence URL adds its wording and a second link; addval3 of "Public
        // Domain" also drops the name.
        assertEquals("Photo by A. Sample" to listOf(pic), credit { it.copy(addval5 = "NONE") })
        assertEquals("Photo by A. Sample, in Public Domain" to listOf(pic), credit { it.copy(addval5 = "Public Domain") })
        assertEquals("Photo in Public Domain" to listOf(pic), credit { it.copy(addval5 = "Public Domain", addval3 = "Public Domain") })
        val de = "https://creativecommons.org/licenses/by-sa/2.0/de/deed.en"
        assertEquals("Photo by A. Sample, available under a Creative Commons Germany CC BY-SA 2.0 license" to listOf(pic, de),
            credit { it.copy(addval5 = de) })
    }
}
