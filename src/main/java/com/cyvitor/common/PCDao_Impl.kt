/*
 * Reads the postcodes table into PC objects for the PCDao interface, using Room's connection API.
 * All three queries map rows the same way: they look up seven column indexes by name, step through
 * the rows, build one PC per row and close the statement in finally. getAllPCs returns LiveData
 * that Room's invalidation tracker re-runs after writes to postcodes. getAllPCsL and searchPC run
 * a single blocking, read-only query outside a transaction and return a plain list.
 */
package com.cyvitor.common

import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class PCDao_Impl(
  __db: RoomDatabase,
) : PCDao {
  /**
   * Every query goes through this database, both for connections and for the invalidation tracker.
   */
  private val db: RoomDatabase
  init {
    this.db = __db
  }

  /**
   * The lambda runs when the LiveData has active observers, and again after each change the
   * tracker reports for postcodes, so observers get a fresh full list. The false argument means
   * the query is not wrapped in a transaction.
   */
  public override fun getAllPCs(): LiveData<List<PC>> {
    val _sql: String = "SELECT * FROM postcodes"
    return db.invalidationTracker.createLiveData(arrayOf("postcodes"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved once, before the loop, rather than per row. getColumnIndexOrThrow
        // throws if a column such as bob_region is missing from the result, so a renamed column
        // fails loudly here.
        val _cursorIndexOfPc: Int = getColumnIndexOrThrow(_stmt, "pc")
        val _cursorIndexOfTown: Int = getColumnIndexOrThrow(_stmt, "town")
        val _cursorIndexOfCounty: Int = getColumnIndexOrThrow(_stmt, "county")
        val _cursorIndexOfBobRegion: Int = getColumnIndexOrThrow(_stmt, "bob_region")
        val _cursorIndexOfMobRegion: Int = getColumnIndexOrThrow(_stmt, "mob_region")
        val _cursorIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _cursorIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _result: MutableList<PC> = mutableListOf<PC>()
        // step() returns true for each row and false after the last one, so an empty table gives
        // an empty list rather than null.
        while (_stmt.step()) {
          val _item: PC
          val _tmpPc: String
          _tmpPc = _stmt.getText(_cursorIndexOfPc)
          val _tmpTown: String
          _tmpTown = _stmt.getText(_cursorIndexOfTown)
          val _tmpCounty: String
          _tmpCounty = _stmt.getText(_cursorIndexOfCounty)
          val _tmpBobRegion: String
          _tmpBobRegion = _stmt.getText(_cursorIndexOfBobRegion)
          val _tmpMobRegion: String
          _tmpMobRegion = _stmt.getText(_cursorIndexOfMobRegion)
          val _tmpLatitude: String
          _tmpLatitude = _stmt.getText(_cursorIndexOfLatitude)
          val _tmpLongitude: String
          _tmpLongitude = _stmt.getText(_cursorIndexOfLongitude)
          // Arguments are positional and must follow the PC constructor order: pc, town, county,
          // bob_region, mob_region, latitude, longitude. Latitude and longitude are read as text,
          // not numbers.
          _item = PC(_tmpPc,_tmpTown,_tmpCounty,_tmpBobRegion,_tmpMobRegion,_tmpLatitude,_tmpLongitude)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even when a column lookup or row read throws, so a failed query
        // does not leave it open on the connection.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same query and mapping as getAllPCs, but it runs once and blocks until done, so the
   * list is a snapshot that is not refreshed when postcodes changes.
   */
  public override fun getAllPCsL(): List<PC> {
    val _sql: String = "SELECT * FROM postcodes"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _cursorIndexOfPc: Int = getColumnIndexOrThrow(_stmt, "pc")
        val _cursorIndexOfTown: Int = getColumnIndexOrThrow(_stmt, "town")
        val _cursorIndexOfCounty: Int = getColumnIndexOrThrow(_stmt, "county")
        val _cursorIndexOfBobRegion: Int = getColumnIndexOrThrow(_stmt, "bob_region")
        val _cursorIndexOfMobRegion: Int = getColumnIndexOrThrow(_stmt, "mob_region")
        val _cursorIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _cursorIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _result: MutableList<PC> = mutableListOf<PC>()
        while (_stmt.step()) {
          val _item: PC
          val _tmpPc: String
          _tmpPc = _stmt.getText(_cursorIndexOfPc)
          val _tmpTown: String
          _tmpTown = _stmt.getText(_cursorIndexOfTown)
          val _tmpCounty: String
          _tmpCounty = _stmt.getText(_cursorIndexOfCounty)
          val _tmpBobRegion: String
          _tmpBobRegion = _stmt.getText(_cursorIndexOfBobRegion)
          val _tmpMobRegion: String
          _tmpMobRegion = _stmt.getText(_cursorIndexOfMobRegion)
          val _tmpLatitude: String
          _tmpLatitude = _stmt.getText(_cursorIndexOfLatitude)
          val _tmpLongitude: String
          _tmpLongitude = _stmt.getText(_cursorIndexOfLongitude)
          _item = PC(_tmpPc,_tmpTown,_tmpCounty,_tmpBobRegion,_tmpMobRegion,_tmpLatitude,_tmpLongitude)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Prefix match: vPC = "AB1" matches every pc starting with AB1, and % or _ inside vPC still act
   * as wildcards. A null binds NULL, and pc LIKE NULL matches no row, so the result is empty.
   */
  public override fun searchPC(vPC: String?): List<PC> {
    // The '%' is appended in SQL, so vPC stays a single bound parameter instead of being spliced
    // into the query text.
    val _sql: String = "SELECT * FROM postcodes WHERE pc LIKE ? || '%'"
    return performBlocking(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameter indexes start at 1, and this query has only one parameter.
        var _argIndex: Int = 1
        if (vPC == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, vPC)
        }
        val _cursorIndexOfPc: Int = getColumnIndexOrThrow(_stmt, "pc")
        val _cursorIndexOfTown: Int = getColumnIndexOrThrow(_stmt, "town")
        val _cursorIndexOfCounty: Int = getColumnIndexOrThrow(_stmt, "county")
        val _cursorIndexOfBobRegion: Int = getColumnIndexOrThrow(_stmt, "bob_region")
        val _cursorIndexOfMobRegion: Int = getColumnIndexOrThrow(_stmt, "mob_region")
        val _cursorIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _cursorIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _result: MutableList<PC> = mutableListOf<PC>()
        while (_stmt.step()) {
          val _item: PC
          val _tmpPc: String
          _tmpPc = _stmt.getText(_cursorIndexOfPc)
          val _tmpTown: String
          _tmpTown = _stmt.getText(_cursorIndexOfTown)
          val _tmpCounty: String
          _tmpCounty = _stmt.getText(_cursorIndexOfCounty)
          val _tmpBobRegion: String
          _tmpBobRegion = _stmt.getText(_cursorIndexOfBobRegion)
          val _tmpMobRegion: String
          _tmpMobRegion = _stmt.getText(_cursorIndexOfMobRegion)
          val _tmpLatitude: String
          _tmpLatitude = _stmt.getText(_cursorIndexOfLatitude)
          val _tmpLongitude: String
          _tmpLongitude = _stmt.getText(_cursorIndexOfLongitude)
          _item = PC(_tmpPc,_tmpTown,_tmpCounty,_tmpBobRegion,_tmpMobRegion,_tmpLatitude,_tmpLongitude)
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
     * Returns an empty list because every column is read with getText, so no type converters are
     * involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
