/*
 * Room DAO over the locweb table. getWLAll filters rows by an address pattern, getFiltered keeps
 * rows whose l_APL is '0', and getWordLs runs a query built by the caller and returns WordWithLoc
 * rows.
 */
package com.cyvitor.common

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery

@Dao
interface WLocDao {
    /**
     * vreg goes to LIKE unchanged, so the caller must add any % wildcards itself.
     */
    @Query(value = "SELECT * FROM locweb WHERE address LIKE :vreg AND (l_name != '' OR l_name!=NULL OR l_loc1 == '1' OR l_loc2 == '1') ORDER BY l_name")
    fun getWLAll(vreg: String?): List<loc>

    @RawQuery
    fun getWordLs(query: SupportSQLiteQuery): List<WordWithLoc>

    @Query(value = "SELECT * FROM locweb WHERE (l_name != '' OR l_name!=NULL OR l_loc1 != '' OR l_loc2 != '') AND l_APL = '0' ORDER BY l_actsname, l_name")
    fun getFiltered():  List<loc>
}
