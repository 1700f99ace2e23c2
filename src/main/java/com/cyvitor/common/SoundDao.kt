/*
 * Room DAO that reads every row of the sounds table as sounds objects.
 */
package com.cyvitor.common

import androidx.room.Dao
import androidx.room.Query

@Dao
interface SoundDao {
    @Query(value = "SELECT * FROM sounds ")
    fun getSounds(): List<sounds>?

}
