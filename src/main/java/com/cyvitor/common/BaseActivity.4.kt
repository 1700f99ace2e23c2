package com.cyvitor.common

import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SimpleSQLiteQuery
import com.google.android.gms.location.LocationListener
import global.Common
import global.Global
import kotlinx.coroutines.runBlocking

open class BaseActivity : AppCompatActivity(), LocationListener,
    ActivityCompat.OnRequestPermissionsResultCallback, DefaultLifecycleObserver {
    private var mTextView: TextView? = null
    private var locationText = "N/A"
    fun showResults(query: String?, filter: String, pexcR: String, county: String, search: Boolean) {
        if (Global.pDEBUG) Log.d("BaseActivity",
            "In showResults, query is  |$query|$filter|$pexcR|$county|${Common.reg}|$search")
        // A null query skips the lookup, so the display below shows whatever Common.WLIST already
        // holds.
        if (query != null) getWordMatches(
            Common.buttC,
            query,
            filter,
            pexcR,
            Filters.fltStrH,
            "%${Filters.fltStrC}%",
            Filters.fltStrS,
            Filters.fltStrMH,
            county,
            search
        )
        // Display the results
        if (Common.WLIST.isEmpty()) {
            if (Global.pDEBUG) Log.d("BaseActivity",
                "In showResults, no results for query $query, Filters are ${Filters.fltStrH}-${Filters.fltStrC}-${Filters.fltStrS}-${Filters.fltStrMH}")
            // A locationText of "N/A" means no location prefix is shown.
            if (locationText.equals("N/A", ignoreCase = true) && mTextView != null){
                mTextView!!.text = "No results"
            } else if (mTextView != null) {
                mTextView!!.text = locationText + " : " + "No results"
            }
            // A filter counts as set when its value is anything other than the string "null", in
            // any case.
            if (!Filters.fltStrH.equals(
                    "null",
                    ignoreCase = true
                ) || !Filters.fltStrC.equals("null", ignoreCase = true) || !Filters.fltStrS.equals(
                    "null",
                    ignoreCase = true
                ) || !Filters.fltStrMH
                    .equals("null", ignoreCase = true)
            ) {
                Toast.makeText(
                    applicationContext,
                    "No results returned - please remove some Filters",
                    Toast.LENGTH_LONG
                ).show()
                FASend.sendFA("ui_action", "no_results",
                    "Filter is ${Filters.fltStrC}-${Filters.fltStrH}-${Filters.fltStrMH}-${Filters.fltStrS}")
            }
            val rv = findViewById<RecyclerView>(Common.RID_LIST)
            val adapter = WordListAdapter(this)
            rv.adapter = adapter
            rv.layoutManager = LinearLayoutManager(this)
            adapter.setWords(Common.WLIST)
        } else {
            if (!Filters.fltStrH.equals(
                    "null",
                    ignoreCase = true
                ) || !Filters.fltStrC.equals("null", ignoreCase = true) || !Filters.fltStrS.equals(
                    "null",
                    ignoreCase = true
                ) || !Filters.fltStrMH
                    .equals("null", ignoreCase = true)
            ) {
                FASend.sendFA("ui_action", "results_with_filter",
                    "Filter is ${Filters.fltStrC}-${Filters.fltStrH}-${Filters.fltStrMH}-${Filters.fltStrS}")
            }
            val numberOfResults = Common.WLIST.size
            var txt = "Search for \"" + Common.pQuery + "\""
            // Browse mode ("B") labels the count "Browse" instead of quoting the query.
            if (Common.buttC.equals(
                    "B",
                    ignoreCase = true
                )
            ) txt = "Browse"
            // getQuantityString picks the plural form from numberOfResults, then formats with the
            // count and the query.
            val countText = txt + " : " + resources.getQuantityString(
                Common.RPL_SR,
                numberOfResults,
                numberOfResults,
                query
            )
            // The result count is left out when it equals pAppI1
            if (numberOfResults != Global.pAppI1) {
                txt = countText
            }
            if (Global.pDEBUG) Log.d("BaseActivity",
                "In showResults, are results for query $query : $numberOfResults : $county")
            // The count shown in the text views is one more than the list size. For example, 12
            // rows show "13 results".
            Common.pCACount = Common.WLIST.size + 1
            if (locationText.equals("N/A", ignoreCase = true)) {
                // BOE without a location shows the country and count in place of the search or
                // browse text.
                if (Global.pAppS5.equals("BOE", ignoreCase = true) && mTextView != null) {
                    mTextView!!.text = Common.pCtry + " : " + Common.pCACount.toString() + " results"
                } else if (mTextView != null) {
                    mTextView!!.text = txt
                }
            } else if (locationText.contains("ALL")) {
                if (mTextView != null){
                    mTextView!!.text = locationText
                }
            } else if (mTextView != null) {
                mTextView!!.text = locationText + " : " + Common.pCACount.toString() + " results"
            }
            val rv = findViewById<RecyclerView>(Common.RID_LIST)
            val adapter = WordListAdapter(this)
            if (rv != null) {
                rv.adapter = adapter
                rv.layoutManager = LinearLayoutManager(this)
                adapter.setWords(Common.WLIST)
            } else {
                Toast.makeText(applicationContext, "Error getting data - please try again", Toast.LENGTH_LONG)
                    .show()
                FASend.sendFA("adpt_error", "browse_error", "Here's one")
            }
        }
    }

    /**
     * Runs the search query and stores the matching words in Common.WLIST.
     */
    fun getWordMatches(
        type: String, query: String, pfilter: String, pexcR: String,
        paddprops1v: String?, paddprops2v: String?,
        psize: String?, pmH: String?, county: String, search: Boolean = false
    ) {
        var paddprops1v = paddprops1v
        var paddprops2v = paddprops2v
        var psize = psize
        var pmH = pmH
        var filter = pfilter
        var excR = pexcR
        // BOE never excludes by addval8, whatever pexcR says.
        if (Global.pAppS5.equals("BOE", ignoreCase = true)) excR = "N"
        if (Global.pAppS5.equals("BOE", ignoreCase = true) && Common.buttC == "BL") Common.lpCtry =
            "REG"
        val f = "*"
        var filts = "addval6 = ? "
        if (filter.equals(
                "All",
                ignoreCase = true
            ) || filter.equals("*", ignoreCase = true)
        ) {
            // With "All" or "*", the clause becomes addval6 != "*", which matches every row whose
            // addval6 is not "*".
            filts = "addval6 != ?"
            filter = f
        }
        var sel2 = "suggest_text_1 LIKE ?  AND $filts"
        // The query is wrapped in % wildcards, so "oak" matches any suggest_text_1 that contains
        // "oak".
        var selectionArgs = arrayOf<String?>("%$query%", filter)
        if (excR.contentEquals("Y")) {
            sel2 = "suggest_text_1 LIKE ?  AND " + filts + " AND addval8 = ? "
            selectionArgs = arrayOf<String?>("%$query%", filter, "C")
        }
        if (Global.pDEBUG) Log.d(
            "BaseActivity",
            "Q = " + query + " : " + filter + " : " + excR + " : " + " AND " + " : " + filts + " : " + sel2 + " : " + paddprops1v + " : " + paddprops2v + " : " + search
        )
        // A null filter becomes the text "NULL", so the contains checks below skip it. Any value
        // containing "NULL" or "null" is skipped the same way.
        if (paddprops1v == null) paddprops1v = "NULL"
        if (paddprops2v == null) paddprops2v = "NULL"
        if (psize == null) psize = "NULL"
        if (pmH == null) pmH = "NULL"
        // With a "*" query the suggest_text_1 LIKE clause is dropped, so selectionArgs is rebuilt
        // to hold only the values for the remaining placeholders.
        if (query.equals("*", ignoreCase = true)) {
            sel2 = filts
            selectionArgs = arrayOf(filter)
            if (excR.contentEquals("Y") || Global.pAppS5.equals("BOE", ignoreCase = true)) {
                sel2 = if (!Global.pAppS5.equals("BOE", ignoreCase = true)) {
                    "$filts AND  addval8 = ?"
                } else {
                    filts
                }
                selectionArgs = if (!Global.pAppS5.equals("BOE", ignoreCase = true)) {
                    arrayOf<String?>(filter, "C")
                } else {
                    arrayOf<String?>(filter)
                }
                // The property, size and pmH filters apply only when the query is "*" and either
                // excR is "Y" or the app is BOE.
                if (!paddprops1v.contains("NULL") && !paddprops1v.contains("null")) {
                    val pabs = TextUtils.split(paddprops1v, ",")
                    sel2 += " AND ("
                    // The new array keeps the existing args at the front and the list values after
                    // them, matching the order their placeholders appear in sel2.
                    val ba = arrayOfNulls<String>(selectionArgs.size + pabs.size)
                    for (i in pabs.indices) {
                        sel2 += " addprops1 LIKE ? OR "
                        ba[selectionArgs.size + i] = "%" + pabs[i] + "%"
                    }
                    System.arraycopy(selectionArgs, 0, ba, 0, selectionArgs.size)
                    // Drop the trailing "OR " and close the group
                    sel2 = sel2.substring(0, sel2.length - 3) + " )"
                    selectionArgs = ba
                    if (Global.pDEBUG) Log.d(
                        "BaseActivity",
                        "Q habs : " + paddprops1v + " : " + paddprops2v + " : " + sel2 + " : " + selectionArgs.contentToString()
                    )
                }
                if (!paddprops2v.contains("NULL") && !paddprops2v.contains("null")) {
                    // The addprops2 value is bound as given, without added % wildcards, unlike the
                    // list filters.
                    sel2 += " AND addprops2 LIKE ?"
                    val ca = arrayOfNulls<String>(selectionArgs.size + 1)
                    ca[selectionArgs.size] = paddprops2v
                    System.arraycopy(selectionArgs, 0, ca, 0, selectionArgs.size)
                    selectionArgs = ca
                }
                if (!psize.contains("NULL") && !psize.contains("null")) {
                    val sabs = TextUtils.split(psize, ",")
                    sel2 += " AND ("
                    val ca = arrayOfNulls<String>(selectionArgs.size + sabs.size)
                    for (i in sabs.indices) {
                        sel2 += " addval13 LIKE ? OR "
                        ca[selectionArgs.size + i] = "%" + sabs[i] + "%"
                    }
                    System.arraycopy(selectionArgs, 0, ca, 0, selectionArgs.size)
                    sel2 = sel2.substring(0, sel2.length - 3)
                    sel2 += " )"
                    selectionArgs = ca
                    if (Global.pDEBUG) Log.d(
                        "BaseActivity",
                        "Q sizes : " + paddprops1v + " : " + paddprops2v + " : " + sel2 + " : " + psize + " : " + selectionArgs.contentToString()
                    )
                }
                if (!pmH.contains("NULL") && !pmH.contains("null")) {
                    val mhabs = TextUtils.split(pmH, ",")
                    sel2 += " AND ("
                    val ca = arrayOfNulls<String>(selectionArgs.size + mhabs.size)
                    for (i in mhabs.indices) {
                        sel2 += " addval14 LIKE ? OR "
                        ca[selectionArgs.size + i] = "%" + mhabs[i] + "%"
                    }
                    System.arraycopy(selectionArgs, 0, ca, 0, selectionArgs.size)
                    sel2 = sel2.substring(0, sel2.length - 3)
                    sel2 += " )"
                    selectionArgs = ca
                    if (Global.pDEBUG) Log.d(
                        "BaseActivity",
                        "Q mhabs : " + paddprops1v + " : " + pmH + " : " + sel2 + " : " + selectionArgs.contentToString()
                    )
                }
            }
            if (Global.pDEBUG) Log.d("BaseActivity", "Q sel = $sel2")
        }

        val gd = DbGetData()
        gd.setContext(this)
        var sortOrder = "SELECT distinct * FROM dictionary where $sel2"
        if (search) {
            sortOrder = "SELECT distinct * FROM dictionary where $sel2" + "order by suggest_text_1"
        }
        // All three MOB queries start as copies of the plain query. They stay that way when type
        // is not "BL", reg is "N/A", or search is true, so the chain then reruns the same query.
        var sFin = SimpleSQLiteQuery(sortOrder, selectionArgs)
        var sForMOB1 = SimpleSQLiteQuery(sortOrder, selectionArgs)
        var sForMOB2 = SimpleSQLiteQuery(sortOrder, selectionArgs)
        var sForMOB3 = SimpleSQLiteQuery(sortOrder, selectionArgs)
        if (type == "BL" && !Common.reg.equals("N/A") && !search) {
            if (Global.pAppS5.equals("MOB", ignoreCase = true)) {
                sortOrder =
                    "SELECT distinct * FROM dictionary d, locmain l where d.suggest_text_1 == l.name and $sel2 and region = ? order by addval12, addval6, suggest_text_1"
                var fArgs = arrayOfNulls<String>(selectionArgs.size + 1)
                fArgs[selectionArgs.size] = Common.reg
                System.arraycopy(selectionArgs, 0, fArgs, 0, selectionArgs.size)
                sForMOB1 = SimpleSQLiteQuery(sortOrder, fArgs)
                if (Global.pDEBUG) Log.d("BaseActivity",
                        "getBTOD MOB NEW 1$sortOrder : " + fArgs.contentToString())
                sortOrder =
                    "SELECT distinct * FROM dictionary d, locmain l where d.suggest_text_1 == l.name and $sel2 and region = ? order by addval12, addval6, suggest_text_1"
                fArgs = arrayOfNulls(selectionArgs.size + 1)
                fArgs[selectionArgs.size] = county
                System.arraycopy(selectionArgs, 0, fArgs, 0, selectionArgs.size)
                sForMOB2 = SimpleSQLiteQuery(sortOrder, fArgs)
                if (Global.pDEBUG) Log.d("BaseActivity",
                        "getBTOD MOB NEW 2$sortOrder : " + fArgs.contentToString())
                // Region is a literal here, so the args need no extra value.
                sortOrder =
                    "SELECT distinct * FROM dictionary d, locmain l where d.suggest_text_1 == l.name and $sel2 and region = \"A\" order by addval12, addval6, suggest_text_1"
                fArgs = selectionArgs
                sForMOB3 = SimpleSQLiteQuery(sortOrder, fArgs)
                if (Global.pDEBUG) Log.d("BaseActivity",
                        "getBTOD MOB NEW 3$sortOrder : " + fArgs.contentToString())
                // 3 search strings; the first to return at least pCS rows is shown
            } else {
                val season = getSeason()
                var seasonArg = season[0]
                if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
                    // BOE matches season[1] anywhere in the season column. Other apps need season
                    // to equal season[0] exactly and tot_per to be above 1.
                    seasonArg = "%" + season[1] + "%"
                    sortOrder =
                        "SELECT distinct * FROM dictionary d, locmain l where d.suggest_text_1 == l.name and $sel2 and region = ? AND season LIKE ? order by addval9, suggest_text_1"
                } else {
                    sortOrder =
                        "SELECT distinct * FROM dictionary d, locmain l where d.suggest_text_1 == l.name and $sel2 and region = ? AND season = ? and tot_per > 1 order by id"
                }
                // The argument order must match the placeholder order in sortOrder: the selection
                // args, then region, then season. Swapping these appends would bind region to the
                // season placeholder.
                var fArgs = arrayOfNulls<String>(selectionArgs.size + 1)
                fArgs[selectionArgs.size] = Common.reg
                System.arraycopy(selectionArgs, 0, fArgs, 0, selectionArgs.size)
                selectionArgs = fArgs
                fArgs = arrayOfNulls(selectionArgs.size + 1)
                fArgs[selectionArgs.size] = seasonArg
                System.arraycopy(selectionArgs, 0, fArgs, 0, selectionArgs.size)
                selectionArgs = fArgs
                sFin = SimpleSQLiteQuery(sortOrder, selectionArgs)
                if (Global.pDEBUG) Log.d("BaseActivity",
                        "getBTOD NEW $sortOrder : " + selectionArgs.contentToString())
            }
        } else if (Global.pAppS5.equals("BOE", ignoreCase = true)) {
            // BOE lookups other than the BL region path are limited to Common.pCtry through the
            // cty join.
            sortOrder =
                "SELECT distinct * FROM dictionary d, cty c where d.suggest_text_1 == c.name and $sel2 and c.cty = ? "
            var fArgs = arrayOfNulls<String>(selectionArgs.size + 1)
            fArgs[selectionArgs.size] = Common.pCtry
            System.arraycopy(selectionArgs, 0, fArgs, 0, selectionArgs.size)
            selectionArgs = fArgs
            sFin = SimpleSQLiteQuery(sortOrder, selectionArgs)
        }
        if (Global.pAppS5.equals("MOB", ignoreCase = true) && type == "BL") {
            val begin = System.currentTimeMillis()
            // runBlocking holds the calling thread until every query in the chain has finished.
            runBlocking {
                var mob1 = gd.getBTOD(sForMOB1)
                if (Global.pDEBUG) Log.d("BaseActivity", "In runMobWM1")
                Log.i("BASEACTIVITY Q", "getBTOD MOB NEW 1 - " +(mob1.size.toString()))
                // This is a fallback chain: region Common.reg first, then county, then the literal
                // region "A". A query is kept once it returns at least Global.pCS rows. The third
                // query's result is taken whatever its size.
                if (mob1 == null || mob1.size < Global.pCS) {
                    mob1 = gd.getBTOD(sForMOB2)
                    if (Global.pDEBUG) Log.d("BaseActivity", "In runMobWM2")
                    Log.i("BASEACTIVITY Q", "getBTOD MOB NEW 2 - " + mob1.size.toString())
                    if (mob1 == null || mob1.size < Global.pCS) {
                        mob1 = gd.getBTOD(sForMOB3)
                        if (Global.pDEBUG) Log.d("BaseActivity", "In runMobWM3")
                        Log.i("BASEACTIVITY Q", "getBTOD MOB NEW 3 - " + mob1.size.toString())
                    }
                }
                // Common.WLIST is replaced only when the lookup returns at least one row with a
                // non-null word. An empty result leaves the previous list in place, so showResults
                // may display earlier results.
                if (mob1 != null && mob1.size > 0 && mob1[0] != null && mob1[0].word != null) {
                    Common.WLIST = mob1
                }

                if (Common.WLIST != null && Common.WLIST.size > 0 && Common.WLIST[0] != null) if (Global.pDEBUG) Log.d(
                    "BaseActivity",
                    "In getWordMatches last bit the buttC is " + Common.buttC + " : " + Common.WLIST[0].word
                )
            }
            if (Global.pDEBUG) Log.d("BaseActivity", "runBlocking MOB " + (System.currentTimeMillis() - begin))
        } else {
            val begin = System.currentTimeMillis()
            runBlocking {
                val gdGW = gd.getBTOD(sFin)
                // Same rule as the MOB path: an empty or null result keeps whatever Common.WLIST
                // already held.
                if (gdGW != null && gdGW.size > 0 && gdGW[0] != null && gdGW[0].word != null) {
                    Common.WLIST = gdGW
                    if (Global.pDEBUG) Log.d(
                        "BaseActivity",
                        "WLIST from db " + (gdGW.size) + " : " + gdGW[0].word + " : " + sel2 + " : " + selectionArgs.contentToString() + " : " + sortOrder
                    )
                }
            }
            if (Global.pDEBUG) Log.d("BaseActivity", "runBlocking MAIN " + (System.currentTimeMillis() - begin))
        }
    }


}
