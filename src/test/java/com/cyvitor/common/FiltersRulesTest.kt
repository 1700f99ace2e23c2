/*
 * Exercises the Filters screen through helpers shared from ScreensTest, where pick chooses items
 * in a multi-select spinner. buttonfs, buttonfc and buttonfca are Save, Cancel and Clear all.
 * saved() reads the four statics that Save writes, one per spinner, in the order C, H, MH, S.
 */
package com.cyvitor.common

import android.view.View
import android.widget.Spinner
import com.cyvitor.common.ScreensTest.Companion.browse
import com.cyvitor.common.ScreensTest.Companion.idle
import com.cyvitor.common.ScreensTest.Companion.open
import com.cyvitor.common.ScreensTest.Companion.pick
import com.cyvitor.common.ScreensTest.Companion.resetScreens
import com.cyvitor.common.ScreensTest.Companion.text
import global.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** How Filters' Save encodes each group, and the no-result, Cancel and Clear all paths. */
@RunWith(RobolectricTestRunner::class)
class FiltersRulesTest {
    @Before
    fun reset() = resetScreens()

    private fun saved() = listOf(Filters.fltStrC, Filters.fltStrH, Filters.fltStrMH, Filters.fltStrS)

    @Test
    fun saveSortsAndCodesEachGroupAndMarksAnEmptyOneNull() {
        var f = Robolectric.buildActivity(Filters::class.java).setup().get()
        pick(f, R.id.multispC, "Blue", "Black")
        pick(f, R.id.multispH, "Towns and Cities", "Gardens")
        pick(f, R.id.multispMH, "Woodland Habitats", "Urban/Suburban Habitats")
        pick(f, R.id.multispS, "Small (0-20cm)", "Large (>90cm)")
        f.findViewById<View>(R.id.buttonfs).performClick()
        // Within each group the picks are lowercased and sorted, then joined with commas. Colours
        // put a % before every item after the first, habitats stay as text, and main habitats and
        // sizes shrink to the letters U,W and L,S.
        assertEquals(listOf("black,%blue", "gardens,towns and cities", "U,W", "L,S"), saved())
        assertEquals(listOf("Large (>90cm)", "Small (0-20cm)"), Common.pselectedS)
        // Imperial labels give the same size codes; groups left empty save as NULL.
        Common.PCM = false
        f = Robolectric.buildActivity(Filters::class.java).setup().get()
        // Clear all runs first, because the picks saved above would otherwise come back in the new
        // screen.
        f.findViewById<View>(R.id.buttonfca).performClick()
        pick(f, R.id.multispS, "Small (0-8in)", "Medium (9in-3ft)")
        f.findViewById<View>(R.id.buttonfs).performClick()
        assertEquals(listOf("NULL", "NULL", "NULL", "M,S"), saved())
        assertEquals(listOf("Medium (9in-3ft)", "Small (0-8in)"), Common.pselectedS)
    }

    @Test
    fun emptyResultToastsAndCancelKeepsWhileClearAllDropsTheFilters() {
        val main = browse()
        var f = open(main.get(), R.id.filters, Filters::class.java).get()
        pick(f, R.id.multispH, "Bogs")
        f.findViewById<View>(R.id.buttonfs).performClick()
        // Pausing and resuming the main screen makes it rerun the query with the saved filters.
        main.pause().resume(); idle()
        assertEquals("No results", text(main.get(), R.id.text))
        assertEquals("Filters : Habitat = Bogs ", text(main.get(), R.id.textF))
        assertEquals("No results returned - please remove some Filters", ShadowToast.getTextOfLatestToast())

        f = open(main.get(), R.id.filters, Filters::class.java).get()
        // The saved habitat comes back as the spinner's selection when the screen reopens.
        assertEquals("Bogs", f.findViewById<Spinner>(R.id.multispH).selectedItem)
        pick(f, R.id.multispMH, "Saltwater Habitats")
        f.findViewById<View>(R.id.buttonfc).performClick()
        // Cancel drops the Saltwater pick and keeps the earlier save, leaving PFL_REF false.
        assertEquals(listOf("NULL", "bogs", "NULL", "NULL"), saved())
        assertFalse(Common.PFL_REF)

        f = open(main.get(), R.id.filters, Filters::class.java).get()
        pick(f, R.id.multispC, "Pink")
        f.findViewById<View>(R.id.buttonfca).performClick()
        assertEquals("No Filter", f.findViewById<Spinner>(R.id.multispC).selectedItem)
        f.findViewById<View>(R.id.buttonfs).performClick()
        assertEquals(listOf("NULL", "NULL", "NULL", "NULL"), saved())
        main.pause().resume(); idle()
        assertEquals("Browse : 9 results", text(main.get(), R.id.text))
        // With every group NULL, the filter line is hidden and the default nine rows return.
        assertEquals(View.GONE, main.get().findViewById<View>(R.id.textF).visibility)
    }
}
