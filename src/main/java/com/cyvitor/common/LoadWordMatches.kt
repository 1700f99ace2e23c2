/*
 * Merges the rows of three caller-built queries into one ordered word list shared through
 * Common.WLIST, logging the query parts and size when debugging.
 */
package com.cyvitor.common

import android.util.Log
import androidx.sqlite.db.SimpleSQLiteQuery
import global.Common
import global.Global
import java.util.Arrays
import kotlin.jvm.internal.Ref
import org.apache.commons.collections4.ListUtils

// Runs the three queries in turn, joins their results and sorts them
suspend fun loadWordMatches(getDB: DbGetData, nq1: Ref.ObjectRef<SimpleSQLiteQuery>, nq2: Ref.ObjectRef<SimpleSQLiteQuery>, nq3: Ref.ObjectRef<SimpleSQLiteQuery>, selection: Ref.ObjectRef<StringBuilder>, selectionArgs: Ref.ObjectRef<Array<String>>, qs: Ref.ObjectRef<String>) {


    val res1 = getDB.getWList(nq1.element)
    val res2 = getDB.getWList(nq2.element)
    val res3 = getDB.getWList(nq3.element)

    // ListUtils.union appends the second list after the first without removing duplicates, so a
    // word matched by two queries appears twice.
    val wlist: List<Word> = ListUtils.union(ListUtils.union(res1, res2), res3)

    // compareBy treats null as smallest and sortedWith is stable, so rows tied on addval12,
    // addval6 and suggest_text_1 keep their union order.
    Common.WLIST = wlist.sortedWith (compareBy ( {it.addval12} , {it.addval6} , {it.suggest_text_1} ))

    if (Global.pDEBUG) Log.d(
        "BaseActivity",
        "Q MOB all = "
                + selection.element + " || " + Arrays.toString(selectionArgs.element)
                + "  : " + qs.element + " : " + Common.WLIST.size
    )

}
