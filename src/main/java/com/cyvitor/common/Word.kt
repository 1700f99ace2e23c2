/*
 * Maps each row of the SQLite table "wordtext" to an immutable Room entity keyed by an integer id,
 * with every other column held as a String: two suggestion text columns, fourteen additional value
 * columns and two additional property columns. WordDao reads these rows either through a
 * caller-built raw query or through a substring filter over the two suggestion columns.
 */
package com.cyvitor.common

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * No property sets a column name, so each property name is used as its column name; renaming a
 * property changes the column Room expects.
 */
@Entity(tableName = "wordtext")
data class Word(
        @PrimaryKey val id: Int,
        @ColumnInfo(defaultValue = "NULL") val suggest_text_1: String,
        @ColumnInfo(defaultValue = "NULL") val suggest_text_2: String,
        @ColumnInfo(defaultValue = "NULL") val addval1: String,
        @ColumnInfo(defaultValue = "NULL") val addval2: String,
        @ColumnInfo(defaultValue = "NULL") val addval3: String,
        @ColumnInfo(defaultValue = "NULL") val addval4: String,
        @ColumnInfo(defaultValue = "NULL") val addval5: String,
        @ColumnInfo(defaultValue = "NULL") val addval6: String,
        @ColumnInfo(defaultValue = "NULL") val addval7: String,
        @ColumnInfo(defaultValue = "NULL") val addval8: String,
        @ColumnInfo(defaultValue = "NULL") val addval9: String,
        @ColumnInfo(defaultValue = "NULL") val addval10: String,
        @ColumnInfo(defaultValue = "NULL") val addval11: String,
        @ColumnInfo(defaultValue = "NULL") val addval12: String,
        @ColumnInfo(defaultValue = "NULL") val addval13: String,
        @ColumnInfo(defaultValue = "NULL") val addval14: String,
        @ColumnInfo(defaultValue = "NULL") val addprops1: String,
        @ColumnInfo(defaultValue = "NULL") val addprops2: String
)
