package com.cyvitor.common

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table is named loc. WordWithLoc matches name against the parent's suggest_text_1.
 */
@Entity
data class loc (
    @PrimaryKey val id: Int,

    @ColumnInfo(name = "name")
    val name: String,

    val tot_per: String, // полный период существования

    val region: String,      // страна, в которой расположен объект

    val season: String,      // период в годовом цикле, когда лучше посетить ресурс

// координаты первой точки входа:
    val lo1: String?,       // Долгота
    val la1: String?,       // Широта

// .. и второй точки входа:
    val lo2: String?,         // Долгота
    val la2: String?        // Широта
)
