/*
 * Reads Word rows from wordtext, either as a plain list or as observable LiveData.
 */
package com.cyvitor.common

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery

@Dao
interface WordDao {
    @RawQuery(observedEntities = [Word::class])
    fun getWords(query: SupportSQLiteQuery): List<Word>

    /**
     * A null q returns every row; otherwise it returns rows whose suggestion columns contain q,
     * such as "ab" inside "cab", sorted by suggest_text_1.
     */
    @Query("SELECT * FROM wordtext WHERE (:q IS NULL) OR suggest_text_1 LIKE '%'||:q||'%' OR suggest_text_2 LIKE '%'||:q||'%' ORDER BY suggest_text_1 COLLATE UNICODE ASC")
    fun getFiltered(q: String?): LiveData<List<Word>>

}
