/*
 * Implements CtyDao's single query. It runs the SELECT as a blocking call on the RoomDatabase and
 * maps each result row to a cty built from its cty, name and stat text columns.
 */
package com.cyvitor.common

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("unused", "RedundantSuppression", "LocalVariableName", "RemoveRedundantQualifierName", "UNCHECKED_CAST", "ClassName")

public class CtyDao_Impl(
  private val __db: RoomDatabase,
) : CtyDao {
  public override fun getCtys(): List<cty> {
    val _sql: String = "SELECT * FROM cty"
    // Runs the block on a connection from __db and waits for it. The block's last value, the list,
    // is the result.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each column index is looked up by name once, before the rows are read. A missing column
        // throws here.
        val _columnIndexOfCty: Int = getColumnIndexOrThrow(_stmt, "cty")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfStat: Int = getColumnIndexOrThrow(_stmt, "stat")
        val _result: MutableList<cty> = mutableListOf()
        while (_stmt.step()) {
          val _item: cty
          val _tmpCty: String
          // Every column is read as a non-null String and passed to the cty constructor in the
          // order cty, name, stat.
          _tmpCty = _stmt.getText(_columnIndexOfCty)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpStat: String
          _tmpStat = _stmt.getText(_columnIndexOfStat)
          _item = cty(_tmpCty,_tmpName,_tmpStat)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when a read or the mapping
        // throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The entity needs no type converters, since every column is plain text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
