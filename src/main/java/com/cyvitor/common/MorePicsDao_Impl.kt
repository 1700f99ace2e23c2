package com.cyvitor.common

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

@Generated(
    value = ["androidx.room.RoomProcessor"],
)
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class MorePicsDao_Impl(
    __db: RoomDatabase,
) : MorePicsDao {
    private val __db: RoomDatabase
    init {
        this.__db = __db
    }
    public override fun getMorePics(): List<morepics> {
        val _sql: String = "SELECT * FROM morepics"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfAddval1: Int = getColumnIndexOrThrow(_stmt, "addval1")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfAddval3: Int = getColumnIndexOrThrow(_stmt, "addval3")
                val _columnIndexOfAddval4: Int = getColumnIndexOrThrow(_stmt, "addval4")
                val _columnIndexOfAddval5: Int = getColumnIndexOrThrow(_stmt, "addval5")
                val _result: MutableList<morepics> = mutableListOf()
                while (_stmt.step()) {
                    val _item: morepics
                    val _tmpAddval1: String
                    _tmpAddval1 = _stmt.getText(_columnIndexOfAddval1)
                    val _tmpType: String
                    _tmpType = _stmt.getText(_columnIndexOfType)
                    val _tmpAddval3: String
                    _tmpAddval3 = _stmt.getText(_columnIndexOfAddval3)
                    val _tmpAddval4: String
                    _tmpAddval4 = _stmt.getText(_columnIndexOfAddval4)
                    val _tmpAddval5: String
                    _tmpAddval5 = _stmt.getText(_columnIndexOfAddval5)
                    _item = morepics(_tmpAddval1,_tmpType,_tmpAddval3,_tmpAddval4,_tmpAddval5)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
