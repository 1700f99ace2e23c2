/*
 * Fills the shared Common lists from the database, one suspending call at a time.
 */
package com.cyvitor.common

import androidx.sqlite.db.SimpleSQLiteQuery
import global.Common

suspend fun loadOnCreateMainLists(getDB: DbGetData) {

    Common.SLIST = getDB.getSoundsList()
    Common.MPLIST = getDB.getMPList()
    Common.PCLIST = getDB.getPCList()
    Common.CTYLIST = getDB.getCtyList()

    // Selects rows where addval6 is not * and addval8 is C.
    val nq1 = SimpleSQLiteQuery(
        "SELECT distinct * FROM dictionary d where addval6 != ? AND  addval8 = ? " ,
        arrayOf("*" , "C"))

    Common.WLIST = getDB.getWList(nq1)

}
