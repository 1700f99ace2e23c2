/*
 * Runs a caller-built query and stores its rows in Common.WLIST, logging the query parts and row
 * count in debug builds.
 */
package com.cyvitor.common

import android.util.Log
import androidx.sqlite.db.SimpleSQLiteQuery
import global.Common
import global.Global
import java.util.Arrays
import kotlin.jvm.internal.Ref

suspend fun loadWordList(getDB: DbGetData, nq: Ref.ObjectRef<SimpleSQLiteQuery>, selection: Ref.ObjectRef<StringBuilder>, selectionArgs: Ref.ObjectRef<Array<String>>,qs: Ref.ObjectRef<String>) {

    // Only nq is executed; selection, selectionArgs and qs are read just for the log line.
    val wlist: List<Word> = getDB.getWList(nq.element)

    Common.WLIST = wlist

    if (Global.pDEBUG) Log.d(
        "BaseActivity",
        "Q all = " + selection.element + " || " + Arrays.toString(selectionArgs.element) + "  : " + qs.element + " : " + Common.WLIST.size
    )
}
