/*
 * Room implementation of SoundDao. getSounds runs one blocking, read-only query on sounds, maps
 * four text columns of each row into a sounds object, and closes the statement in finally.
 */
package com.cyvitor.common

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class SoundDao_Impl(
  __db: RoomDatabase,
) : SoundDao {
  private val db: RoomDatabase
  init {
    this.db = __db
  }

  /**
   * Always returns a list, which is empty when the table has no rows, even though the interface
   * type allows null.
   */
  public override fun getSounds(): List<sounds> {
    val _sql: String = "SELECT * FROM sounds"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Only addval1, addval3, addval4 and addval5 are read, and the sounds constructor receives
        // them in that order.
        val _cursorIndexOfAddval1: Int = getColumnIndexOrThrow(_stmt, "addval1")
        val _cursorIndexOfAddval3: Int = getColumnIndexOrThrow(_stmt, "addval3")
        val _cursorIndexOfAddval4: Int = getColumnIndexOrThrow(_stmt, "addval4")
        val _cursorIndexOfAddval5: Int = getColumnIndexOrThrow(_stmt, "addval5")
        val _result: MutableList<sounds> = mutableListOf<sounds>()
        while (_stmt.step()) {
          val _item: sounds
          val _tmpAddval1: String
          _tmpAddval1 = _stmt.getText(_cursorIndexOfAddval1)
          val _tmpAddval3: String
          _tmpAddval3 = _stmt.getText(_cursorIndexOfAddval3)
          val _tmpAddval4: String
          _tmpAddval4 = _stmt.getText(_cursorIndexOfAddval4)
          val _tmpAddval5: String
          _tmpAddval5 = _stmt.getText(_cursorIndexOfAddval5)
          _item = sounds(_tmpAddval1,_tmpAddval3,_tmpAddval4,_tmpAddval5)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because all four columns are read as text, so no converters are
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
