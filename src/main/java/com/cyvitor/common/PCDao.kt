/*
 * Room queries on the pcs table.
 */
package com.cyvitor.common

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

@Dao
interface PCDao{

    @Query( "SELECT * FROM pcs" )
    fun getAllPCsL(): List<PC>

    @Query( "SELECT * FROM pcs" )
    fun getAllPCs(): LiveData<List<PC>>

    /**
     * Prefix match: AB1 becomes LIKE 'AB1%'. A null vPC makes the pattern null, so no rows come
     * back.
     */
    @Query("SELECT * FROM pcs WHERE pc LIKE :vPC || '%'")
    fun searchPC( vPC: String? ): List<PC>

}
