/*
 * Room DAO that reads every row of the morepics table into a list.
 */
package com.cyvitor.common

import androidx.room.Dao
import androidx.room.Query

@Dao
interface MorePicsDao{

    @Query( "SELECT * FROM morepics" )
    fun getMorePics(): List<morepics>

}
