/*
 * Room entity for the pcs table: one row per pc key, with town, county, two region columns and the
 * coordinates, all stored as strings.
 */
package com.cyvitor.common

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "pcs", indices = [ Index(value = ["pc"], unique = true) ])
data class PC(
        @PrimaryKey
        val pc: String,
        val town: String,
        val county: String,
        val bob_region: String,
        val mob_region: String,
        val latitude: String,
        val longitude: String
)
