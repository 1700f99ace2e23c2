/*
 * Reads location rows from the locmain table and word rows from a caller-built query, and maps
 * each row to loc or Word objects through SQLiteStatement column reads. Every query runs inside
 * performBlocking on a read-only connection from __db, and each prepared statement is closed in a
 * finally block. getFiltered and getWLAll read locmain directly. getWordLs builds WordWithLoc
 * values: it first collects the distinct suggest_text_1 values, then has
 * __fetchRelationshiplocmainAscomCyvitorCommonLoc fill one list of loc per value from rows whose
 * name matches, and finally attaches those lists to each Word.
 */
package com.cyvitor.common

import androidx.collection.ArrayMap
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery
import kotlin.reflect.KClass

/**
 * Implements WLocDao over a RoomDatabase; every method blocks the calling thread until all of its
 * rows have been read.
 */
@Suppress("UNCHECKED_CAST")
public class WLocDao_Impl(
  __db: RoomDatabase,
) : WLocDao {
  /**
   * Database that performBlocking borrows a connection from for each query; it is set once in init
   * and never replaced.
   */
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  /**
   * Returns every row of locmain as loc objects, in the order SQLite yields them; the query has no
   * WHERE or ORDER BY, so an empty table gives an empty list.
   */
  public override fun getFiltered(): List<loc> {
    val _sql: String = "SELECT * FROM locmain"
    // The arguments are read-only true and in-transaction false, so this single SELECT runs on a
    // reader connection without a transaction.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are resolved by name once, before stepping; getColumnIndexOrThrow throws
        // if locmain lacks any of these nine columns, so a renamed column fails here rather than
        // inside the loop.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTotPer: Int = getColumnIndexOrThrow(_stmt, "tot_per")
        val _columnIndexOfRegion: Int = getColumnIndexOrThrow(_stmt, "region")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfLo1: Int = getColumnIndexOrThrow(_stmt, "lo1")
        val _columnIndexOfLa1: Int = getColumnIndexOrThrow(_stmt, "la1")
        val _columnIndexOfLo2: Int = getColumnIndexOrThrow(_stmt, "lo2")
        val _columnIndexOfLa2: Int = getColumnIndexOrThrow(_stmt, "la2")
        val _result: MutableList<loc> = mutableListOf()
        while (_stmt.step()) {
          val _item: loc
          val _tmpId: Int
          // id is read as a 64-bit value and narrowed with toInt, which keeps only the low 32
          // bits: a stored 4294967301 (2^32 + 5) would come back as 5.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          // name, tot_per, region and season are read without a null check, to match the non-null
          // String parameters of loc; lo1, la1, lo2 and la2 below are checked with isNull and may
          // be null.
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpTotPer: String
          _tmpTotPer = _stmt.getText(_columnIndexOfTotPer)
          val _tmpRegion: String
          _tmpRegion = _stmt.getText(_columnIndexOfRegion)
          val _tmpSeason: String
          _tmpSeason = _stmt.getText(_columnIndexOfSeason)
          val _tmpLo1: String?
          if (_stmt.isNull(_columnIndexOfLo1)) {
            _tmpLo1 = null
          } else {
            _tmpLo1 = _stmt.getText(_columnIndexOfLo1)
          }
          val _tmpLa1: String?
          if (_stmt.isNull(_columnIndexOfLa1)) {
            _tmpLa1 = null
          } else {
            _tmpLa1 = _stmt.getText(_columnIndexOfLa1)
          }
          val _tmpLo2: String?
          if (_stmt.isNull(_columnIndexOfLo2)) {
            _tmpLo2 = null
          } else {
            _tmpLo2 = _stmt.getText(_columnIndexOfLo2)
          }
          val _tmpLa2: String?
          if (_stmt.isNull(_columnIndexOfLa2)) {
            _tmpLa2 = null
          } else {
            _tmpLa2 = _stmt.getText(_columnIndexOfLa2)
          }
          _item =
              loc(_tmpId,_tmpName,_tmpTotPer,_tmpRegion,_tmpSeason,_tmpLo1,_tmpLa1,_tmpLo2,_tmpLa2)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns locmain rows whose region matches vreg under SQLite LIKE, which is case-insensitive
   * for ASCII letters and treats % and _ in vreg as wildcards; for example, "north%" matches
   * "North East", and a vreg with no wildcards acts as a case-insensitive equality test.
   */
  public override fun getWLAll(vreg: String?): List<loc> {
    val _sql: String = "SELECT * from locmain where region LIKE ?"
    // Unlike the other queries, this one asks for a transaction (third argument true), still on a
    // read-only connection.
    return performBlocking(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null vreg binds SQL NULL, and region LIKE NULL is never true, so the result is an
        // empty list; parameter indexes are 1-based, so _argIndex starts at 1.
        if (vreg == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, vreg)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTotPer: Int = getColumnIndexOrThrow(_stmt, "tot_per")
        val _columnIndexOfRegion: Int = getColumnIndexOrThrow(_stmt, "region")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfLo1: Int = getColumnIndexOrThrow(_stmt, "lo1")
        val _columnIndexOfLa1: Int = getColumnIndexOrThrow(_stmt, "la1")
        val _columnIndexOfLo2: Int = getColumnIndexOrThrow(_stmt, "lo2")
        val _columnIndexOfLa2: Int = getColumnIndexOrThrow(_stmt, "la2")
        val _result: MutableList<loc> = mutableListOf()
        while (_stmt.step()) {
          val _item: loc
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpTotPer: String
          _tmpTotPer = _stmt.getText(_columnIndexOfTotPer)
          val _tmpRegion: String
          _tmpRegion = _stmt.getText(_columnIndexOfRegion)
          val _tmpSeason: String
          _tmpSeason = _stmt.getText(_columnIndexOfSeason)
          val _tmpLo1: String?
          if (_stmt.isNull(_columnIndexOfLo1)) {
            _tmpLo1 = null
          } else {
            _tmpLo1 = _stmt.getText(_columnIndexOfLo1)
          }
          val _tmpLa1: String?
          if (_stmt.isNull(_columnIndexOfLa1)) {
            _tmpLa1 = null
          } else {
            _tmpLa1 = _stmt.getText(_columnIndexOfLa1)
          }
          val _tmpLo2: String?
          if (_stmt.isNull(_columnIndexOfLo2)) {
            _tmpLo2 = null
          } else {
            _tmpLo2 = _stmt.getText(_columnIndexOfLo2)
          }
          val _tmpLa2: String?
          if (_stmt.isNull(_columnIndexOfLa2)) {
            _tmpLa2 = null
          } else {
            _tmpLa2 = _stmt.getText(_columnIndexOfLa2)
          }
          _item =
              loc(_tmpId,_tmpName,_tmpTotPer,_tmpRegion,_tmpSeason,_tmpLo1,_tmpLa1,_tmpLo2,_tmpLa2)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs a caller-supplied raw query and pairs each resulting Word with the locmain rows whose
   * name equals that word's suggest_text_1. The query must select suggest_text_1, suggest_text_2,
   * addval1 to addval14, addprops1 and addprops2; id is optional and becomes 0 when absent, and
   * extra columns are ignored.
   */
  @Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "SUSPICIOUS_VARIABLE_REFERENCE_IN_LAMBDA")
  public override fun getWordLs(query: SupportSQLiteQuery): List<WordWithLoc> {
    // The caller's SupportSQLiteQuery is copied into a RoomRawQuery, whose binding function later
    // applies the caller's arguments to the statement prepared on the borrowed connection.
    val _internalQuery: RoomSQLiteQuery = RoomSQLiteQuery.copyFrom(query)
    val _rawQuery: RoomRawQuery = _internalQuery.toRoomRawQuery()
    val _sql: String = _rawQuery.sql
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _rawQuery.getBindingFunction().invoke(_stmt)
        // getColumnIndex returns -1 for a column the query did not select instead of throwing, so
        // the checks in the second loop decide what a missing column means.
        val _columnIndexOfId: Int = getColumnIndex(_stmt, "id")
        val _columnIndexOfSuggestText1: Int = getColumnIndex(_stmt, "suggest_text_1")
        val _columnIndexOfSuggestText2: Int = getColumnIndex(_stmt, "suggest_text_2")
        val _columnIndexOfAddval1: Int = getColumnIndex(_stmt, "addval1")
        val _columnIndexOfAddval2: Int = getColumnIndex(_stmt, "addval2")
        val _columnIndexOfAddval3: Int = getColumnIndex(_stmt, "addval3")
        val _columnIndexOfAddval4: Int = getColumnIndex(_stmt, "addval4")
        val _columnIndexOfAddval5: Int = getColumnIndex(_stmt, "addval5")
        val _columnIndexOfAddval6: Int = getColumnIndex(_stmt, "addval6")
        val _columnIndexOfAddval7: Int = getColumnIndex(_stmt, "addval7")
        val _columnIndexOfAddval8: Int = getColumnIndex(_stmt, "addval8")
        val _columnIndexOfAddval9: Int = getColumnIndex(_stmt, "addval9")
        val _columnIndexOfAddval10: Int = getColumnIndex(_stmt, "addval10")
        val _columnIndexOfAddval11: Int = getColumnIndex(_stmt, "addval11")
        val _columnIndexOfAddval12: Int = getColumnIndex(_stmt, "addval12")
        val _columnIndexOfAddval13: Int = getColumnIndex(_stmt, "addval13")
        val _columnIndexOfAddval14: Int = getColumnIndex(_stmt, "addval14")
        val _columnIndexOfAddprops1: Int = getColumnIndex(_stmt, "addprops1")
        val _columnIndexOfAddprops2: Int = getColumnIndex(_stmt, "addprops2")
        // Maps each distinct suggest_text_1 value to the list of loc rows that will be attached to
        // it; ten rows that share one value create only one entry.
        val _collectionLocations: ArrayMap<String, MutableList<loc>> =
            ArrayMap<String, MutableList<loc>>()
        // The first pass only collects keys, so the related rows can be fetched with one IN query
        // per batch instead of one query per row.
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfSuggestText1)
          if (!_collectionLocations.containsKey(_tmpKey)) {
            _collectionLocations.put(_tmpKey, mutableListOf())
          }
        }
        // reset rewinds the statement to before its first row and keeps the bound arguments, so
        // the second loop sees the same rows again; without it, step would return false at once.
        _stmt.reset()
        // Fills the empty lists before any WordWithLoc is built; a key with no matching locmain
        // row keeps an empty list.
        __fetchRelationshiplocmainAscomCyvitorCommonLoc(_connection, _collectionLocations)
        val _result: MutableList<WordWithLoc> = mutableListOf()
        while (_stmt.step()) {
          var _item: WordWithLoc
          val _tmpWord: Word
          val _tmpId: Int
          // A missing id column yields 0 rather than an error; every other Word column below ends
          // the call with IllegalStateException from error() when it is absent.
          if (_columnIndexOfId == -1) {
            _tmpId = 0
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          }
          val _tmpSuggest_text_1: String
          if (_columnIndexOfSuggestText1 == -1) {
            error("Missing value for a NON-NULL column 'suggest_text_1', found NULL value instead.")
          } else {
            _tmpSuggest_text_1 = _stmt.getText(_columnIndexOfSuggestText1)
          }
          val _tmpSuggest_text_2: String
          if (_columnIndexOfSuggestText2 == -1) {
            error("Missing value for a NON-NULL column 'suggest_text_2', found NULL value instead.")
          } else {
            _tmpSuggest_text_2 = _stmt.getText(_columnIndexOfSuggestText2)
          }
          val _tmpAddval1: String
          if (_columnIndexOfAddval1 == -1) {
            error("Missing value for a NON-NULL column 'addval1', found NULL value instead.")
          } else {
            _tmpAddval1 = _stmt.getText(_columnIndexOfAddval1)
          }
          val _tmpAddval2: String
          if (_columnIndexOfAddval2 == -1) {
            error("Missing value for a NON-NULL column 'addval2', found NULL value instead.")
          } else {
            _tmpAddval2 = _stmt.getText(_columnIndexOfAddval2)
          }
          val _tmpAddval3: String
          if (_columnIndexOfAddval3 == -1) {
            error("Missing value for a NON-NULL column 'addval3', found NULL value instead.")
          } else {
            _tmpAddval3 = _stmt.getText(_columnIndexOfAddval3)
          }
          val _tmpAddval4: String
          if (_columnIndexOfAddval4 == -1) {
            error("Missing value for a NON-NULL column 'addval4', found NULL value instead.")
          } else {
            _tmpAddval4 = _stmt.getText(_columnIndexOfAddval4)
          }
          val _tmpAddval5: String
          if (_columnIndexOfAddval5 == -1) {
            error("Missing value for a NON-NULL column 'addval5', found NULL value instead.")
          } else {
            _tmpAddval5 = _stmt.getText(_columnIndexOfAddval5)
          }
          val _tmpAddval6: String
          if (_columnIndexOfAddval6 == -1) {
            error("Missing value for a NON-NULL column 'addval6', found NULL value instead.")
          } else {
            _tmpAddval6 = _stmt.getText(_columnIndexOfAddval6)
          }
          val _tmpAddval7: String
          if (_columnIndexOfAddval7 == -1) {
            error("Missing value for a NON-NULL column 'addval7', found NULL value instead.")
          } else {
            _tmpAddval7 = _stmt.getText(_columnIndexOfAddval7)
          }
          val _tmpAddval8: String
          if (_columnIndexOfAddval8 == -1) {
            error("Missing value for a NON-NULL column 'addval8', found NULL value instead.")
          } else {
            _tmpAddval8 = _stmt.getText(_columnIndexOfAddval8)
          }
          val _tmpAddval9: String
          if (_columnIndexOfAddval9 == -1) {
            error("Missing value for a NON-NULL column 'addval9', found NULL value instead.")
          } else {
            _tmpAddval9 = _stmt.getText(_columnIndexOfAddval9)
          }
          val _tmpAddval10: String
          if (_columnIndexOfAddval10 == -1) {
            error("Missing value for a NON-NULL column 'addval10', found NULL value instead.")
          } else {
            _tmpAddval10 = _stmt.getText(_columnIndexOfAddval10)
          }
          val _tmpAddval11: String
          if (_columnIndexOfAddval11 == -1) {
            error("Missing value for a NON-NULL column 'addval11', found NULL value instead.")
          } else {
            _tmpAddval11 = _stmt.getText(_columnIndexOfAddval11)
          }
          val _tmpAddval12: String
          if (_columnIndexOfAddval12 == -1) {
            error("Missing value for a NON-NULL column 'addval12', found NULL value instead.")
          } else {
            _tmpAddval12 = _stmt.getText(_columnIndexOfAddval12)
          }
          val _tmpAddval13: String
          if (_columnIndexOfAddval13 == -1) {
            error("Missing value for a NON-NULL column 'addval13', found NULL value instead.")
          } else {
            _tmpAddval13 = _stmt.getText(_columnIndexOfAddval13)
          }
          val _tmpAddval14: String
          if (_columnIndexOfAddval14 == -1) {
            error("Missing value for a NON-NULL column 'addval14', found NULL value instead.")
          } else {
            _tmpAddval14 = _stmt.getText(_columnIndexOfAddval14)
          }
          val _tmpAddprops1: String
          if (_columnIndexOfAddprops1 == -1) {
            error("Missing value for a NON-NULL column 'addprops1', found NULL value instead.")
          } else {
            _tmpAddprops1 = _stmt.getText(_columnIndexOfAddprops1)
          }
          val _tmpAddprops2: String
          if (_columnIndexOfAddprops2 == -1) {
            error("Missing value for a NON-NULL column 'addprops2', found NULL value instead.")
          } else {
            _tmpAddprops2 = _stmt.getText(_columnIndexOfAddprops2)
          }
          _tmpWord =
              Word(_tmpId,_tmpSuggest_text_1,_tmpSuggest_text_2,_tmpAddval1,_tmpAddval2,_tmpAddval3,_tmpAddval4,_tmpAddval5,_tmpAddval6,_tmpAddval7,_tmpAddval8,_tmpAddval9,_tmpAddval10,_tmpAddval11,_tmpAddval12,_tmpAddval13,_tmpAddval14,_tmpAddprops1,_tmpAddprops2)
          val _tmpLocationsCollectionKey: String
          // The key is read again from the current row; the first pass already stored it, so
          // getValue finds it, and rows with equal suggest_text_1 share the same MutableList
          // instance.
          _tmpLocationsCollectionKey = _stmt.getText(_columnIndexOfSuggestText1)
          val _tmpLocationsCollection: MutableList<loc>
          _tmpLocationsCollection = _collectionLocations.getValue(_tmpLocationsCollectionKey)
          _item = WordWithLoc(_tmpWord,_tmpLocationsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads the locmain rows whose name equals one of _map's keys and appends each row to the list
   * stored under that name. The keys are bound as parameters rather than written into the SQL
   * text.
   */
  private fun __fetchRelationshiplocmainAscomCyvitorCommonLoc(_connection: SQLiteConnection,
      _map: ArrayMap<String, MutableList<loc>>) {
    val __mapKeySet: Set<String> = _map.keys
    // The word query returned no rows, so there is nothing to fetch.
    if (__mapKeySet.isEmpty()) {
      return
    }
    // More than 999 keys would need more than 999 bound parameters in one statement, so
    // recursiveFetchArrayMap splits the map into smaller maps and calls this method on each; 2500
    // keys become batches of 999, 999 and 502.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshiplocmainAscomCyvitorCommonLoc(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`name`,`tot_per`,`region`,`season`,`lo1`,`la1`,`lo2`,`la2` FROM `locmain` WHERE `name` IN (")
    val _inputSize: Int = __mapKeySet.size
    // appendPlaceholders writes one ? per key, separated by commas, so three keys give IN (?,?,?);
    // this count matches the number of bindText calls below.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound in key-set iteration order, starting at index 1; the order does not matter,
    // because rows are matched back by name.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // name is the second selected column, so this lookup finds index 1.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "name")
      if (_itemKeyIndex == -1) {
        return
      }
      // The fixed indexes 0 to 8 follow the explicit column list in the SELECT above; changing
      // that list requires changing these indexes too.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfName: Int = 1
      val _columnIndexOfTotPer: Int = 2
      val _columnIndexOfRegion: Int = 3
      val _columnIndexOfSeason: Int = 4
      val _columnIndexOfLo1: Int = 5
      val _columnIndexOfLa1: Int = 6
      val _columnIndexOfLo2: Int = 7
      val _columnIndexOfLa2: Int = 8
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        val _collection: MutableList<loc>? = _map.get(_tmpKey)
        // Rows whose name has no list in _map are skipped; several rows with the same name all go
        // into that name's list.
        if (_collection != null) {
          val _item_1: loc
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpTotPer: String
          _tmpTotPer = _stmt.getText(_columnIndexOfTotPer)
          val _tmpRegion: String
          _tmpRegion = _stmt.getText(_columnIndexOfRegion)
          val _tmpSeason: String
          _tmpSeason = _stmt.getText(_columnIndexOfSeason)
          val _tmpLo1: String?
          if (_stmt.isNull(_columnIndexOfLo1)) {
            _tmpLo1 = null
          } else {
            _tmpLo1 = _stmt.getText(_columnIndexOfLo1)
          }
          val _tmpLa1: String?
          if (_stmt.isNull(_columnIndexOfLa1)) {
            _tmpLa1 = null
          } else {
            _tmpLa1 = _stmt.getText(_columnIndexOfLa1)
          }
          val _tmpLo2: String?
          if (_stmt.isNull(_columnIndexOfLo2)) {
            _tmpLo2 = null
          } else {
            _tmpLo2 = _stmt.getText(_columnIndexOfLo2)
          }
          val _tmpLa2: String?
          if (_stmt.isNull(_columnIndexOfLa2)) {
            _tmpLa2 = null
          } else {
            _tmpLa2 = _stmt.getText(_columnIndexOfLa2)
          }
          _item_1 =
              loc(_tmpId,_tmpName,_tmpTotPer,_tmpRegion,_tmpSeason,_tmpLo1,_tmpLa1,_tmpLo2,_tmpLa2)
          _collection.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Reports that this DAO needs no type converters; every column is read directly as text or an
     * integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
