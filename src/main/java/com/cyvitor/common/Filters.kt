/*
 * Lets the user pick colour, habitat, modern-habitat and size filters in four multi-select
 * spinners and turns the picks into the compact strings kept in the companion fields. initFilters
 * fills each spinner's items and restores earlier picks from the Common selection lists. Save
 * copies each spinner's picks back into those lists, encodes them, logs an analytics event, sets
 * Common.PFL_REF and closes. Cancel only reloads the spinners and closes. PFL_REF is reset to
 * false on create, so only Save or Clear all leave it true. onPause and onResume pause and resume
 * WebView timers and the ad view.
 */
package com.cyvitor.common

import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.tordano.widget.MultiSelectSpinner
import global.Common
import global.Global
import java.util.Locale

class Filters : BaseActivity() {
    private var mssC: MultiSelectSpinner? = null
    private var mssH: MultiSelectSpinner? = null
    private var mssS: MultiSelectSpinner? = null
    private var mssMH: MultiSelectSpinner? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initFilters must run after setContentView, because it looks up the spinners in this
        // layout.
        setContentView(Common.RLAYOUT_FILTERS)

        if (getActionBar() != null) {
            getActionBar()!!.setDisplayShowHomeEnabled(false)
        }

        initFilters()

        //Reset flag
        Common.PFL_REF = false
        if (Global.pDEBUG) Log.d("BaseActivity", "Setting adMS to A")

        val lblTitleV1 = this.findViewById<TextView>(Common.RID_TEXTVIEW1)
        lblTitleV1.text = Global.pFiltersTxt

        //no need to size Text on bigger screens
        if (!Common.isTablet && (resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW || resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH)) {
            if (Global.pDEBUG) Log.d("Filters", "Setting Size = Small")
            lblTitleV1.setTextAppearance(android.R.style.TextAppearance_Small)
        }

        this.findViewById<View>(Common.RID_BUTTON_FS).setOnClickListener { //Colours
            // The picks list is stored in Common and then sorted or cleared in place below, so the
            // encoding works on the same list Common now holds.
            Common.pselectedC = mssC!!.selectedStrings;
            if (Common.pselectedC.isNotEmpty()) {
                if (Global.pDEBUG) Log.d("Filters", "selectedC : ${Common.pselectedC}")
                fltStrC = Common.pselectedC.toString().lowercase(Locale.getDefault())
                // Colours are lowercased and kept in pick order, with "%" after each comma:
                // [Black, Red] becomes "black,%red".
                fltStrC = fltStrC.replace("[", "").replace("]", "").replace(", ", ",%")
            } else {
                // empty
                Common.pselectedC.clear()
                // An empty pick is stored as the upper-case sentinel "NULL"; the companion's
                // starting value is lower-case.
                fltStrC = "NULL"
                mssC!!.setSelectionNF(Common.pselectedC)
            }
            //Habitats
            Common.pselectedH = mssH!!.selectedStrings
            if (Common.pselectedH.isNotEmpty()) {
                // Habitats are sorted, lowercased and joined with plain commas: [Moors, Bays]
                // becomes "bays,moors".
                Common.pselectedH.sort()
                if (Global.pDEBUG) Log.d("Filters", "selectedH : ${Common.pselectedH}")
                fltStrH = Common.pselectedH.toString().lowercase(Locale.getDefault())
                fltStrH = fltStrH.replace("[", "").replace("]", "").replace(", ", ",")
            } else {
                // empty
                Common.pselectedH.clear()
                fltStrH = "NULL"
                mssH!!.setSelectionNF(Common.pselectedH)
            }
            //ModernHabitats
            Common.pselectedMH = mssMH!!.selectedStrings
            if (Common.pselectedMH.isNotEmpty()) {
                // Sorting happens before the names are swapped for letters, so the letters follow
                // the full names' order: Upland and Farming give "A,M".
                Common.pselectedMH.sort()
                if (Global.pDEBUG) Log.d("Filters", "selectedMH : ${Common.pselectedMH}")

                fltStrMH = Common.pselectedMH.toString()
                fltStrMH = fltStrMH.replace("[", "").replace("]", "").replace(", ", ",")
                fltStrMH = fltStrMH.replace("Farming Habitats", "A")
                fltStrMH = fltStrMH.replace("Woodland Habitats", "W")
                fltStrMH = fltStrMH.replace("Urban/Suburban Habitats", "U")
                fltStrMH = fltStrMH.replace("Upland Habitats", "M")
                fltStrMH = fltStrMH.replace("Freshwater Habitats", "F")
                fltStrMH = fltStrMH.replace("Saltwater Habitats", "S")

                if (Global.pDEBUG) Log.d("Filters", "fltStrMH : $fltStrMH")

            } else {
                // empty
                Common.pselectedMH.clear()
                fltStrMH = "NULL"
                mssMH!!.setSelectionNF(Common.pselectedMH)
            }
            //Size
            Common.pselectedS = mssS!!.selectedStrings
            if (Common.pselectedS.isNotEmpty()) {
                Common.pselectedS.sort()
                if (Global.pDEBUG) Log.d("Filters", "selectedS : ${Common.pselectedS}")

                // Both metric and imperial size labels are stripped, so the same letters come out
                // whichever unit set initFilters loaded.
                fltStrS = Common.pselectedS.toString()
                fltStrS = fltStrS.replace("[", "").replace("]", "").replace("(0-20cm)", "")
                fltStrS = fltStrS.replace("(21-90cm)", "").replace("(>90cm)", "").replace("(0-8in)", "")
                fltStrS = fltStrS.replace("(9in-3ft)", "").replace("(>3ft)", "").replace(", ", ",")
                if (Global.pDEBUG) Log.d("Filters", "selectedS 2: $fltStrS")
                fltStrS = fltStrS.replace("Small", "S")
                fltStrS = fltStrS.replace("Medium", "M")
                fltStrS = fltStrS.replace("Large", "L")
                // Trace for [Large (>90cm), Small (0-20cm)]: removing the ranges gives "Large ,
                // Small ", the letter swaps give "L ,S ", and these two steps give "L,S".
                fltStrS = fltStrS.replace(" ,", ",")
                fltStrS = fltStrS.replace(" ", "")
                if (Global.pDEBUG) Log.d("Filters", "selectedS 3: $fltStrS")
            } else {
                // empty
                Common.pselectedS.clear()
                fltStrS = "NULL"
                mssS!!.setSelectionNF(Common.pselectedS)
            }
            // The event value joins the four strings with "-", for example
            // "black,%red-NULL-A,M-NULL".
            FASend.sendFA("ui_action", "main_button_save", "$fltStrC-$fltStrH-$fltStrMH-$fltStrS")
            Common.PFL_REF = true
            finish()
        }

        // ===========================================
        this.findViewById<View>(Common.RID_BUTTON_FC).setOnClickListener { // Discard changes
            FASend.sendFA("ui_action", "main_button_cancel", null)
            // Reloads the spinners from the stored Common lists; Common and the fltStr fields are
            // left as the last Save set them.
            initFilters()
            finish()
        }

        // ===========================================
        this.findViewById<View>(Common.RID_BUTTON_FCA).setOnClickListener { // Clear all selections
            FASend.sendFA("ui_action", "main_button_clear_all", null)

            mssC!!.setSelectionNF(Common.pselectedC)
            mssH!!.setSelectionNF(Common.pselectedH)
            mssS!!.setSelectionNF(Common.pselectedS)
            mssMH!!.setSelectionNF(Common.pselectedMH)

            // Marks a refresh is needed, but the activity stays open, so the user can still Save
            // or Cancel.
            Common.PFL_REF = true
            if (Global.pDEBUG) Log.d("MSS", "In onCL ClearAll ")
        }

        val adFL = this.findViewById<LinearLayout>(Common.RADMOBLAYOUTF)

        if (Global.PADS) {
            // Only network "A" loads an ad; any other value leaves the ad container as the layout
            // defines it.
            when (Global.PAD_NETWORK) {
                "A" -> {
                    this.loadAd(adFL!!)
                    if (Common.isTablet) {
                        if (Global.pDEBUG) Log.d("Filters", "Tablet = Upping padding")
                        val rlayoutWV = findViewById<RelativeLayout>(Common.RADMOBTABF)
                        val scale = resources.displayMetrics.density
                        // Converts 90dp to pixels with rounding: at density 2.0, 90 × 2.0 + 0.5 =
                        // 180.5, which gives 180 px of bottom padding.
                        val pb_dp = ((90 * scale) + 0.5f).toInt()
                        rlayoutWV.setPadding(0, 0, 0, pb_dp)   // left,top,right,bottom
                    }
                }
            }
        } else {
            // Without ads the ad container is hidden and the padding is cleared, so the content
            // fills the screen.
            val rlayoutWV = findViewById<RelativeLayout>(Common.RADMOBTABF)
            rlayoutWV.setPadding(0, 0, 0, 0)
            adFL.visibility = View.GONE
        }
    }

    /**
     * Each spinner is looked up, given its items, and then given the stored picks: setSelection
     * when there are picks, setSelectionNF when the list is empty. The null checks skip a spinner
     * the layout lacks.
     */
    private fun initFilters() {
        mssC = this.findViewById<MultiSelectSpinner>(Common.RID_MSSC)
        // This colour list stays only when the pAppS5 check below keeps it; otherwise it is
        // replaced at once.
        var items = arrayOf("Black", "Blue", "Brown", "Buff", "Green", "Grey", "Orange", "Pink", "Red", "Rufous", "Silver", "White", "Yellow")
        if (mssC != null) mssC!!.setItems(items)
        // The first character of pAppS5 picks the item lists, so pAppS5 must not be empty. "B"
        // keeps the longer lists; anything else gets shorter ones.
        val appInitial = Global.pAppS5.substring(0, 1)
        if (!appInitial.equals("B", ignoreCase = true)) {
            // Colours (Buff,Green,Orange have been removed)
            items = arrayOf("Black", "Blue", "Brown", "Grey", "Pink", "Red", "Rufous", "Silver", "White", "Yellow")
            if (mssC != null) mssC!!.setItems(items)
        }
        if (Common.pselectedC.isNotEmpty()) {
            if (mssC != null)
                mssC!!.setSelection(Common.pselectedC)
        } else {
            if (mssC != null)
                mssC!!.setSelectionNF(Common.pselectedC)
        }

        //Habitats
        mssH = this.findViewById<MultiSelectSpinner>(Common.RID_MSSH)
        // Habitat labels are lowercased at Save, so the filter strings depend on these exact
        // spellings.
        items = arrayOf("Farmland", "Fields", "Gorse", "Grassland", "Hedges",
                "Meadows", "Moors", "Mountains", "Conifers", "Forests", "Trees",
                "Woodland", "Bushes", "Heaths", "Towns and Cities", "Gardens", "Parks",
                "Scrub", "Bays", "Beaches", "Bogs", "Coasts", "Estuaries",
                "Freshwater", "Islands", "Lakes and Reservoirs", "Marshes", "Ponds",
                "Saltmarshes", "Sea", "Shores", "Wetlands", "Cliffs", "Reeds", "Rivers")
        if (mssH != null) mssH!!.setItems(items)

        if (appInitial.equals("B", ignoreCase = true)) {
            // Keep
        } else {
            items = arrayOf("Farmland", "Fields", "Grassland", "Hedges", "Meadows",
                    "Hills", "Moors", "Mountains", "Conifers", "Forests", "Trees",
                    "Woodland", "Heaths", "Cities", "Towns", "Gardens", "Parks",
                    "Scrub", "Bays", "Beaches", "Bogs", "Coasts", "Estuaries",
                    "Freshwater", "Islands", "Lakes", "Marshes", "Ponds",
                    "Reeds", "Sea", "Shores", "Wetlands", "Rivers")
            if (mssH != null) mssH!!.setItems(items)
        }
        if (Common.pselectedH.isNotEmpty()) {
            if (mssH != null) mssH!!.setSelection(Common.pselectedH)
        } else {
            if (mssH != null) mssH!!.setSelectionNF(Common.pselectedH)
        }

        //ModernHabitats
        items = arrayOf("Farming Habitats", "Woodland Habitats", "Urban/Suburban Habitats", "Upland Habitats", "Freshwater Habitats", "Saltwater Habitats")
        mssMH = this.findViewById<MultiSelectSpinner>(Common.RID_MSSMH)
        if (mssMH != null) mssMH!!.setItems(items)

        if (Common.pselectedMH.isNotEmpty()) {
            if (mssMH != null) mssMH!!.setSelection(Common.pselectedMH)
        } else {
            if (mssMH != null) mssMH!!.setSelectionNF(Common.pselectedMH)
        }

        //Size
        mssS = this.findViewById<MultiSelectSpinner>(Common.RID_MSSS)
        items = arrayOf("Small (0-20cm)", "Medium (21-90cm)", "Large (>90cm)")
        if (mssS != null) mssS!!.setItems(items)
        // PCM false switches to inch and foot ranges; Save strips both unit sets from the labels.
        if (!Common.PCM) {
            items = arrayOf("Small (0-8in)", "Medium (9in-3ft)", "Large (>3ft)")
            if (mssS != null) mssS!!.setItems(items)
        }
        if (Common.pselectedS.isNotEmpty()) {
            if (mssS != null)
                mssS!!.setSelection(Common.pselectedS)
        } else {
            if (mssS != null)
                mssS!!.setSelectionNF(Common.pselectedS)
        }
    }

    override fun onPause() {
        if (Global.pDEBUG) Log.d("Filters", "In onPause")
        // A short-lived WebView is made only to call pauseTimers, which pauses timers for every
        // WebView in the app, and is then destroyed.
        WebView(this).apply { pauseTimers(); destroy() }
        if (Global.pDEBUG) Log.d("Filters", "onPause - Ad - pausing adView")
        adView.pause()
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        if (Global.pDEBUG) Log.d("Filters", "In onResume")
        // resumeTimers also acts for every WebView in the app, undoing the pause from onPause.
        WebView(this).apply { resumeTimers(); destroy() }
        if (Global.PADS) {
            if (Global.pDEBUG) Log.d("Filters", "onResume - Ad - resuming adView")
            adView.resume()
        }
    }

    companion object {
        @JvmField
        var fltStrC = "null"
        @JvmField
        var fltStrS = "null"
        @JvmField
        var fltStrH = "null"
        @JvmField
        var fltStrMH = "null"
        private const val TAG = "Filters"
    }
}
