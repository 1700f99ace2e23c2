/*
 * Reads rows of the dictionary table into Word objects for the WordDao interface, with every query
 * going through the RoomDatabase kept in __db. getFiltered wraps a fixed search in LiveData from
 * the invalidation tracker, so the query runs again after writes to dictionary. It looks up its
 * column indexes once per run and requires every column. getWords runs a caller-built query at
 * once on the calling thread and maps each row through convertToWord, which gives 0 for a missing
 * id column but throws for any other missing column. Both methods close their prepared statement
 * in a finally block.
 */
package com.cyvitor.common

import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery
import kotlin.reflect.KClass

@Suppress(
  "NAME_SHADOWING",
  "UNCHECKED_CAST",
  "DEPRECATION",
  "REDUNDANT_PROJECTION",
  "RedundantVisibilityModifier",
  "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
  "LocalVariableName",
  "FunctionName",
  "LocalVariableType"
)
/**
 * Takes the database that every query in this class is prepared and run against.
 */
public class WordDao_Impl(
  __db: RoomDatabase,
) : WordDao {
  /**
   * Set once in init from the constructor parameter of the same name and never reassigned.
   */
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  /**
   * Returns at once without touching the database. The query runs inside the LiveData's compute
   * lambda, not on the calling thread.
   */
  public override fun getFiltered(q: String?): LiveData<List<Word>> {
    // A null q returns every row. Otherwise a substring match on either suggest text: q = "ab"
    // gives the pattern '%ab%', and a % or _ inside q still acts as a wildcard.
    val _sql: String = "SELECT * FROM dictionary WHERE (?1 IS NULL) OR suggest_text_1 LIKE '%'||?1||'%' OR suggest_text_2 LIKE '%'||?1||'%' ORDER BY suggest_text_1 COLLATE UNICODE ASC"
    // The lambda runs again whenever the tracker reports a change to the dictionary table, so
    // observers get a fresh list after each write. The false argument keeps each run out of a
    // transaction.
    return __db.invalidationTracker.createLiveData(arrayOf("dictionary"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameters are numbered from 1; this query has only ?1, used three times.
        var _argIndex: Int = 1
        // Binding SQL NULL makes the first OR term true for every row, so no filter applies.
        // Binding text makes that term false, and the two LIKE terms decide.
        if (q == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, q)
        }
        // Looked up once per run and reused for every row. SELECT * must return each of these 19
        // columns, or getColumnIndexOrThrow throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSuggestText1: Int = getColumnIndexOrThrow(_stmt, "suggest_text_1")
        val _columnIndexOfSuggestText2: Int = getColumnIndexOrThrow(_stmt, "suggest_text_2")
        val _columnIndexOfAddval1: Int = getColumnIndexOrThrow(_stmt, "addval1")
        val _columnIndexOfAddval2: Int = getColumnIndexOrThrow(_stmt, "addval2")
        val _columnIndexOfAddval3: Int = getColumnIndexOrThrow(_stmt, "addval3")
        val _columnIndexOfAddval4: Int = getColumnIndexOrThrow(_stmt, "addval4")
        val _columnIndexOfAddval5: Int = getColumnIndexOrThrow(_stmt, "addval5")
        val _columnIndexOfAddval6: Int = getColumnIndexOrThrow(_stmt, "addval6")
        val _columnIndexOfAddval7: Int = getColumnIndexOrThrow(_stmt, "addval7")
        val _columnIndexOfAddval8: Int = getColumnIndexOrThrow(_stmt, "addval8")
        val _columnIndexOfAddval9: Int = getColumnIndexOrThrow(_stmt, "addval9")
        val _columnIndexOfAddval10: Int = getColumnIndexOrThrow(_stmt, "addval10")
        val _columnIndexOfAddval11: Int = getColumnIndexOrThrow(_stmt, "addval11")
        val _columnIndexOfAddval12: Int = getColumnIndexOrThrow(_stmt, "addval12")
        val _columnIndexOfAddval13: Int = getColumnIndexOrThrow(_stmt, "addval13")
        val _columnIndexOfAddval14: Int = getColumnIndexOrThrow(_stmt, "addval14")
        val _columnIndexOfAddprops1: Int = getColumnIndexOrThrow(_stmt, "addprops1")
        val _columnIndexOfAddprops2: Int = getColumnIndexOrThrow(_stmt, "addprops2")
        val _result: MutableList<Word> = mutableListOf()
        // step() returns false after the last row. A query that matches nothing therefore yields
        // an empty list, never null.
        while (_stmt.step()) {
          val _item: Word
          val _tmpId: Int
          // The column is read as a Long and narrowed to Int. A stored value above Int range keeps
          // only its low 32 bits, so 4294967297 becomes 1.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSuggestText1: String
          _tmpSuggestText1 = _stmt.getText(_columnIndexOfSuggestText1)
          val _tmpSuggestText2: String
          _tmpSuggestText2 = _stmt.getText(_columnIndexOfSuggestText2)
          val _tmpAddval1: String
          _tmpAddval1 = _stmt.getText(_columnIndexOfAddval1)
          val _tmpAddval2: String
          _tmpAddval2 = _stmt.getText(_columnIndexOfAddval2)
          val _tmpAddval3: String
          _tmpAddval3 = _stmt.getText(_columnIndexOfAddval3)
          val _tmpAddval4: String
          _tmpAddval4 = _stmt.getText(_columnIndexOfAddval4)
          val _tmpAddval5: String
          _tmpAddval5 = _stmt.getText(_columnIndexOfAddval5)
          val _tmpAddval6: String
          _tmpAddval6 = _stmt.getText(_columnIndexOfAddval6)
          val _tmpAddval7: String
          _tmpAddval7 = _stmt.getText(_columnIndexOfAddval7)
          val _tmpAddval8: String
          _tmpAddval8 = _stmt.getText(_columnIndexOfAddval8)
          val _tmpAddval9: String
          _tmpAddval9 = _stmt.getText(_columnIndexOfAddval9)
          val _tmpAddval10: String
          _tmpAddval10 = _stmt.getText(_columnIndexOfAddval10)
          val _tmpAddval11: String
          _tmpAddval11 = _stmt.getText(_columnIndexOfAddval11)
          val _tmpAddval12: String
          _tmpAddval12 = _stmt.getText(_columnIndexOfAddval12)
          val _tmpAddval13: String
          _tmpAddval13 = _stmt.getText(_columnIndexOfAddval13)
          val _tmpAddval14: String
          _tmpAddval14 = _stmt.getText(_columnIndexOfAddval14)
          val _tmpAddprops1: String
          _tmpAddprops1 = _stmt.getText(_columnIndexOfAddprops1)
          val _tmpAddprops2: String
          _tmpAddprops2 = _stmt.getText(_columnIndexOfAddprops2)
          // Arguments are positional and must follow Word's constructor order: id, the two suggest
          // texts, addval1 to addval14, then addprops1 and addprops2.
          _item =
              Word(_tmpId,_tmpSuggestText1,_tmpSuggestText2,_tmpAddval1,_tmpAddval2,_tmpAddval3,_tmpAddval4,_tmpAddval5,_tmpAddval6,_tmpAddval7,_tmpAddval8,_tmpAddval9,_tmpAddval10,_tmpAddval11,_tmpAddval12,_tmpAddval13,_tmpAddval14,_tmpAddprops1,_tmpAddprops2)
          _result.add(_item)
        }
        // As the lambda's last expression, this list becomes the LiveData's value for this run.
        _result
      } finally {
        // Runs even when binding, a column lookup or a row read throws, so no prepared statement
        // is left open.
        _stmt.close()
      }
    }
  }

  /**
   * Blocks the calling thread until every row is read. The arguments true and false ask
   * performBlocking for a read-only connection without a transaction.
   */
  public override fun getWords(query: SupportSQLiteQuery): List<Word> {
    // The caller's SQL text and bound arguments are copied into Room's raw query form. The binding
    // function taken from the copy replays those arguments onto the new statement.
    val _internalQuery: RoomRawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery()
    val _sql: String = _internalQuery.sql
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments must be bound before the first step(), which is when the query actually runs.
        _internalQuery.getBindingFunction().invoke(_stmt)
        val _result: MutableList<Word> = mutableListOf()
        while (_stmt.step()) {
          val _item: Word
          // Unlike getFiltered, the column indexes are looked up again for every row, because a
          // raw query's columns are only known from the statement.
          _item = convertToWord(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses getColumnIndex, which returns -1 for an absent column. A raw query can therefore leave
   * out id, but each of the other 18 columns must be present. For example, SELECT id,
   * suggest_text_1 FROM dictionary passes the id and suggest_text_1 checks, then throws at
   * suggest_text_2.
   */
  private fun convertToWord(statement: SQLiteStatement): Word {
    val _columnIndexOfId: Int = getColumnIndex(statement, "id")
    val _columnIndexOfSuggestText1: Int = getColumnIndex(statement, "suggest_text_1")
    val _columnIndexOfSuggestText2: Int = getColumnIndex(statement, "suggest_text_2")
    val _columnIndexOfAddval1: Int = getColumnIndex(statement, "addval1")
    val _columnIndexOfAddval2: Int = getColumnIndex(statement, "addval2")
    val _columnIndexOfAddval3: Int = getColumnIndex(statement, "addval3")
    val _columnIndexOfAddval4: Int = getColumnIndex(statement, "addval4")
    val _columnIndexOfAddval5: Int = getColumnIndex(statement, "addval5")
    val _columnIndexOfAddval6: Int = getColumnIndex(statement, "addval6")
    val _columnIndexOfAddval7: Int = getColumnIndex(statement, "addval7")
    val _columnIndexOfAddval8: Int = getColumnIndex(statement, "addval8")
    val _columnIndexOfAddval9: Int = getColumnIndex(statement, "addval9")
    val _columnIndexOfAddval10: Int = getColumnIndex(statement, "addval10")
    val _columnIndexOfAddval11: Int = getColumnIndex(statement, "addval11")
    val _columnIndexOfAddval12: Int = getColumnIndex(statement, "addval12")
    val _columnIndexOfAddval13: Int = getColumnIndex(statement, "addval13")
    val _columnIndexOfAddval14: Int = getColumnIndex(statement, "addval14")
    val _columnIndexOfAddprops1: Int = getColumnIndex(statement, "addprops1")
    val _columnIndexOfAddprops2: Int = getColumnIndex(statement, "addprops2")
    val _result: Word
    val _tmpId: Int
    // A result without an id column still maps, and every such Word gets id 0.
    if (_columnIndexOfId == -1) {
      _tmpId = 0
    } else {
      _tmpId = statement.getLong(_columnIndexOfId).toInt()
    }
    val _tmpSuggestText1: String
    if (_columnIndexOfSuggestText1 == -1) {
      // error() throws IllegalStateException. The message speaks of a NULL value, but this branch
      // is reached when the column is absent from the result.
      error("Missing value for a NON-NULL column 'suggest_text_1', found NULL value instead.")
    } else {
      _tmpSuggestText1 = statement.getText(_columnIndexOfSuggestText1)
    }
    val _tmpSuggestText2: String
    if (_columnIndexOfSuggestText2 == -1) {
      error("Missing value for a NON-NULL column 'suggest_text_2', found NULL value instead.")
    } else {
      _tmpSuggestText2 = statement.getText(_columnIndexOfSuggestText2)
    }
    val _tmpAddval1: String
    if (_columnIndexOfAddval1 == -1) {
      error("Missing value for a NON-NULL column 'addval1', found NULL value instead.")
    } else {
      _tmpAddval1 = statement.getText(_columnIndexOfAddval1)
    }
    val _tmpAddval2: String
    if (_columnIndexOfAddval2 == -1) {
      error("Missing value for a NON-NULL column 'addval2', found NULL value instead.")
    } else {
      _tmpAddval2 = statement.getText(_columnIndexOfAddval2)
    }
    val _tmpAddval3: String
    if (_columnIndexOfAddval3 == -1) {
      error("Missing value for a NON-NULL column 'addval3', found NULL value instead.")
    } else {
      _tmpAddval3 = statement.getText(_columnIndexOfAddval3)
    }
    val _tmpAddval4: String
    if (_columnIndexOfAddval4 == -1) {
      error("Missing value for a NON-NULL column 'addval4', found NULL value instead.")
    } else {
      _tmpAddval4 = statement.getText(_columnIndexOfAddval4)
    }
    val _tmpAddval5: String
    if (_columnIndexOfAddval5 == -1) {
      error("Missing value for a NON-NULL column 'addval5', found NULL value instead.")
    } else {
      _tmpAddval5 = statement.getText(_columnIndexOfAddval5)
    }
    val _tmpAddval6: String
    if (_columnIndexOfAddval6 == -1) {
      error("Missing value for a NON-NULL column 'addval6', found NULL value instead.")
    } else {
      _tmpAddval6 = statement.getText(_columnIndexOfAddval6)
    }
    val _tmpAddval7: String
    if (_columnIndexOfAddval7 == -1) {
      error("Missing value for a NON-NULL column 'addval7', found NULL value instead.")
    } else {
      _tmpAddval7 = statement.getText(_columnIndexOfAddval7)
    }
    val _tmpAddval8: String
    if (_columnIndexOfAddval8 == -1) {
      error("Missing value for a NON-NULL column 'addval8', found NULL value instead.")
    } else {
      _tmpAddval8 = statement.getText(_columnIndexOfAddval8)
    }
    val _tmpAddval9: String
    if (_columnIndexOfAddval9 == -1) {
      error("Missing value for a NON-NULL column 'addval9', found NULL value instead.")
    } else {
      _tmpAddval9 = statement.getText(_columnIndexOfAddval9)
    }
    val _tmpAddval10: String
    if (_columnIndexOfAddval10 == -1) {
      error("Missing value for a NON-NULL column 'addval10', found NULL value instead.")
    } else {
      _tmpAddval10 = statement.getText(_columnIndexOfAddval10)
    }
    val _tmpAddval11: String
    if (_columnIndexOfAddval11 == -1) {
      error("Missing value for a NON-NULL column 'addval11', found NULL value instead.")
    } else {
      _tmpAddval11 = statement.getText(_columnIndexOfAddval11)
    }
    val _tmpAddval12: String
    if (_columnIndexOfAddval12 == -1) {
      error("Missing value for a NON-NULL column 'addval12', found NULL value instead.")
    } else {
      _tmpAddval12 = statement.getText(_columnIndexOfAddval12)
    }
    val _tmpAddval13: String
    if (_columnIndexOfAddval13 == -1) {
      error("Missing value for a NON-NULL column 'addval13', found NULL value instead.")
    } else {
      _tmpAddval13 = statement.getText(_columnIndexOfAddval13)
    }
    val _tmpAddval14: String
    if (_columnIndexOfAddval14 == -1) {
      error("Missing value for a NON-NULL column 'addval14', found NULL value instead.")
    } else {
      _tmpAddval14 = statement.getText(_columnIndexOfAddval14)
    }
    val _tmpAddprops1: String
    if (_columnIndexOfAddprops1 == -1) {
      error("Missing value for a NON-NULL column 'addprops1', found NULL value instead.")
    } else {
      _tmpAddprops1 = statement.getText(_columnIndexOfAddprops1)
    }
    val _tmpAddprops2: String
    if (_columnIndexOfAddprops2 == -1) {
      error("Missing value for a NON-NULL column 'addprops2', found NULL value instead.")
    } else {
      _tmpAddprops2 = statement.getText(_columnIndexOfAddprops2)
    }
    // Same positional argument order as in getFiltered. Both must change together if Word's
    // constructor changes.
    _result =
        Word(_tmpId,_tmpSuggestText1,_tmpSuggestText2,_tmpAddval1,_tmpAddval2,_tmpAddval3,_tmpAddval4,_tmpAddval5,_tmpAddval6,_tmpAddval7,_tmpAddval8,_tmpAddval9,_tmpAddval10,_tmpAddval11,_tmpAddval12,_tmpAddval13,_tmpAddval14,_tmpAddprops1,_tmpAddprops2)
    return _result
  }

  public companion object {
    /**
     * Empty because the queries here read only Long and String columns, which need no type
     * converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
