/*
 * Implements DictionaryRoomDb with six tables: dictionary, postcodes, morepics, sounds, locmain
 * and cty. createOpenDelegate supplies the hooks that create and drop these tables, start
 * invalidation tracking on open, and check on open that each existing table still has the expected
 * columns and keys. The identity hash that createAllTables stores in room_master_table is the
 * first hash passed to the delegate, so the two strings must stay equal. No migrations are
 * provided. Each DAO accessor returns one instance per database, created on first request from a
 * lazy field that passes this database to the DAO.
 */
package com.cyvitor.common

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * Suppresses cast, unchecked-cast and deprecation warnings for the whole class; it has no effect
 * at runtime.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
class DictionaryRoomDb_Impl : DictionaryRoomDb() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls to wordDao() still build
   * exactly one WordDao_Impl; the other five DAO fields follow the same pattern.
   */
  private val _wordDao: Lazy<WordDao> = lazy {
    WordDao_Impl(this)
  }

  private val _wLocDao: Lazy<WLocDao> = lazy {
    WLocDao_Impl(this)
  }

  private val _pCDao: Lazy<PCDao> = lazy {
    PCDao_Impl(this)
  }

  private val _soundDao: Lazy<SoundDao> = lazy {
    SoundDao_Impl(this)
  }

  private val _morePicsDao: Lazy<MorePicsDao> = lazy {
    MorePicsDao_Impl(this)
  }

  private val _ctyDao: Lazy<CtyDao> = lazy {
    CtyDao_Impl(this)
  }

  /**
   * Supplies the schema version, hashes and lifecycle hooks used when the database file is
   * created, opened or migrated.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 1 with two hashes; the first must match the value inserted into
    // room_master_table in createAllTables, or an existing file will not be recognised as this
    // schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "7f3e7f78928b0c11711549b2cb2c3cec", "6ddbee9868797e6af53fc458c1f4afb7") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column here is NOT NULL and id is an INTEGER primary key, which onValidateSchema
        // mirrors with notNull true and primary key position 1 for id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dictionary` (`id` INTEGER NOT NULL, `suggest_text_1` TEXT NOT NULL, `suggest_text_2` TEXT NOT NULL, `addval1` TEXT NOT NULL, `addval2` TEXT NOT NULL, `addval3` TEXT NOT NULL, `addval4` TEXT NOT NULL, `addval5` TEXT NOT NULL, `addval6` TEXT NOT NULL, `addval7` TEXT NOT NULL, `addval8` TEXT NOT NULL, `addval9` TEXT NOT NULL, `addval10` TEXT NOT NULL, `addval11` TEXT NOT NULL, `addval12` TEXT NOT NULL, `addval13` TEXT NOT NULL, `addval14` TEXT NOT NULL, `addprops1` TEXT NOT NULL, `addprops2` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `postcodes` (`pc` TEXT NOT NULL, `town` TEXT NOT NULL, `county` TEXT NOT NULL, `bob_region` TEXT NOT NULL, `mob_region` TEXT NOT NULL, `latitude` TEXT NOT NULL, `longitude` TEXT NOT NULL, PRIMARY KEY(`pc`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `morepics` (`addval1` TEXT NOT NULL, `type` TEXT NOT NULL, `addval3` TEXT NOT NULL, `addval4` TEXT NOT NULL, `addval5` TEXT NOT NULL, PRIMARY KEY(`addval1`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sounds` (`addval1` TEXT NOT NULL, `addval3` TEXT NOT NULL, `addval4` TEXT NOT NULL, `addval5` TEXT NOT NULL, PRIMARY KEY(`addval1`))")
        // lo1, la1, lo2 and la2 are the only nullable columns across all six tables;
        // onValidateSchema marks exactly these four with notNull false.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `locmain` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `tot_per` TEXT NOT NULL, `region` TEXT NOT NULL, `season` TEXT NOT NULL, `lo1` TEXT, `la1` TEXT, `lo2` TEXT, `la2` TEXT, PRIMARY KEY(`id`))")
        // The composite key allows the same cty value on several rows as long as each has a
        // different name; only a repeated (cty, name) pair conflicts.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cty` (`cty` TEXT NOT NULL, `name` TEXT NOT NULL, `stat` TEXT NOT NULL, PRIMARY KEY(`cty`, `name`))")
        // Stores the schema identity hash in a single row with id 42; INSERT OR REPLACE keeps that
        // row unique if this runs again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7f3e7f78928b0c11711549b2cb2c3cec')")
      }

      // Drops only the six entity tables and leaves room_master_table in place; createAllTables
      // then recreates them and rewrites the hash.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `dictionary`")
        connection.execSQL("DROP TABLE IF EXISTS `postcodes`")
        connection.execSQL("DROP TABLE IF EXISTS `morepics`")
        connection.execSQL("DROP TABLE IF EXISTS `sounds`")
        connection.execSQL("DROP TABLE IF EXISTS `locmain`")
        connection.execSQL("DROP TABLE IF EXISTS `cty`")
      }

      // Nothing extra runs after the tables are first created, and onPostMigrate below is likewise
      // empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Sets up invalidation tracking on each opened connection so that changes to the six
        // tracked tables reach observers.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes FTS sync triggers before any migration step runs so that they cannot interfere
        // with table changes during the migration.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables in the order dictionary, postcodes, morepics, sounds, locmain, cty and
      // returns at the first mismatch, so one failure hides any later ones.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsDictionary: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, notNull, primary key position (1-based, 0 when the
        // column is not part of the key), default value and origin; for example, id is INTEGER,
        // not null, first key column, with no default.
        _columnsDictionary.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("suggest_text_1", Column("suggest_text_1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("suggest_text_2", Column("suggest_text_2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval1", Column("addval1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval2", Column("addval2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval3", Column("addval3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval4", Column("addval4", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval5", Column("addval5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval6", Column("addval6", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval7", Column("addval7", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval8", Column("addval8", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval9", Column("addval9", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval10", Column("addval10", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval11", Column("addval11", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval12", Column("addval12", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval13", Column("addval13", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addval14", Column("addval14", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addprops1", Column("addprops1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("addprops2", Column("addprops2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDictionary: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDictionary: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDictionary: TableInfo = TableInfo("dictionary", _columnsDictionary, _foreignKeysDictionary, _indicesDictionary)
        // Reads the live table's columns, foreign keys and indices from the open connection, so it
        // can be compared with the expected definition.
        val _existingDictionary: TableInfo = read(connection, "dictionary")
        // Any difference in a column's type, nullability or key position, or an extra or missing
        // column, foreign key or index, makes the two TableInfo values unequal.
        if (!_infoDictionary.equals(_existingDictionary)) {
          // The failure message names the table and its entity class, then prints the expected and
          // found TableInfo on separate lines; trimMargin removes everything up to and including
          // each leading "|".
          return ValidationResult(false, """
              |dictionary(com.cyvitor.common.Word).
              | Expected:
              |""".trimMargin() + _infoDictionary + """
              |
              | Found:
              |""".trimMargin() + _existingDictionary)
        }
        // Expected layout of postcodes; pc is the only key column and all seven columns are TEXT
        // NOT NULL, matching the CREATE statement.
        val _columnsPostcodes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPostcodes.put("pc", Column("pc", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPostcodes.put("town", Column("town", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPostcodes.put("county", Column("county", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPostcodes.put("bob_region", Column("bob_region", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPostcodes.put("mob_region", Column("mob_region", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPostcodes.put("latitude", Column("latitude", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPostcodes.put("longitude", Column("longitude", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPostcodes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPostcodes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPostcodes: TableInfo = TableInfo("postcodes", _columnsPostcodes, _foreignKeysPostcodes, _indicesPostcodes)
        val _existingPostcodes: TableInfo = read(connection, "postcodes")
        if (!_infoPostcodes.equals(_existingPostcodes)) {
          return ValidationResult(false, """
              |postcodes(com.cyvitor.common.PC).
              | Expected:
              |""".trimMargin() + _infoPostcodes + """
              |
              | Found:
              |""".trimMargin() + _existingPostcodes)
        }
        // Expected layout of morepics, keyed on addval1 as in the CREATE statement.
        val _columnsMorepics: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMorepics.put("addval1", Column("addval1", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMorepics.put("type", Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMorepics.put("addval3", Column("addval3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMorepics.put("addval4", Column("addval4", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMorepics.put("addval5", Column("addval5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMorepics: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMorepics: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMorepics: TableInfo = TableInfo("morepics", _columnsMorepics, _foreignKeysMorepics, _indicesMorepics)
        val _existingMorepics: TableInfo = read(connection, "morepics")
        if (!_infoMorepics.equals(_existingMorepics)) {
          return ValidationResult(false, """
              |morepics(com.cyvitor.common.morepics).
              | Expected:
              |""".trimMargin() + _infoMorepics + """
              |
              | Found:
              |""".trimMargin() + _existingMorepics)
        }
        // sounds has the same shape as morepics minus the type column; it is also keyed on
        // addval1.
        val _columnsSounds: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSounds.put("addval1", Column("addval1", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSounds.put("addval3", Column("addval3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSounds.put("addval4", Column("addval4", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSounds.put("addval5", Column("addval5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSounds: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSounds: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSounds: TableInfo = TableInfo("sounds", _columnsSounds, _foreignKeysSounds, _indicesSounds)
        val _existingSounds: TableInfo = read(connection, "sounds")
        if (!_infoSounds.equals(_existingSounds)) {
          return ValidationResult(false, """
              |sounds(com.cyvitor.common.sounds).
              | Expected:
              |""".trimMargin() + _infoSounds + """
              |
              | Found:
              |""".trimMargin() + _existingSounds)
        }
        // Expected layout of locmain, which must agree with the CREATE statement column by column.
        val _columnsLocmain: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLocmain.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocmain.put("name", Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocmain.put("tot_per", Column("tot_per", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocmain.put("region", Column("region", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocmain.put("season", Column("season", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull false must stay in step with lo1 having no NOT NULL in createAllTables; changing
        // only one of the two makes validation fail on every open.
        _columnsLocmain.put("lo1", Column("lo1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocmain.put("la1", Column("la1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocmain.put("lo2", Column("lo2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLocmain.put("la2", Column("la2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLocmain: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLocmain: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLocmain: TableInfo = TableInfo("locmain", _columnsLocmain, _foreignKeysLocmain, _indicesLocmain)
        val _existingLocmain: TableInfo = read(connection, "locmain")
        if (!_infoLocmain.equals(_existingLocmain)) {
          return ValidationResult(false, """
              |locmain(com.cyvitor.common.loc).
              | Expected:
              |""".trimMargin() + _infoLocmain + """
              |
              | Found:
              |""".trimMargin() + _existingLocmain)
        }
        val _columnsCty: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCty.put("cty", Column("cty", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Position 2 means name is the second key column, following the order of PRIMARY
        // KEY(`cty`, `name`); reversing that order in the CREATE statement alone would fail
        // validation.
        _columnsCty.put("name", Column("name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCty.put("stat", Column("stat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCty: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCty: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCty: TableInfo = TableInfo("cty", _columnsCty, _foreignKeysCty, _indicesCty)
        val _existingCty: TableInfo = read(connection, "cty")
        if (!_infoCty.equals(_existingCty)) {
          return ValidationResult(false, """
              |cty(com.cyvitor.common.cty).
              | Expected:
              |""".trimMargin() + _infoCty + """
              |
              | Found:
              |""".trimMargin() + _existingCty)
        }
        // All six tables matched, so the schema is accepted and no message is returned.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Tracks changes to the same six tables; the two maps are empty because there are no FTS shadow
   * tables and no views.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "dictionary", "postcodes",
        "morepics", "sounds", "locmain", "cty")
  }

  /**
   * Empties all six tables; false tells performClear that no foreign keys are involved, which
   * holds because none of the tables declares any.
   */
  public override fun clearAllTables() {
    super.performClear(false, "dictionary", "postcodes", "morepics", "sounds", "locmain", "cty")
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation needs, so that any
   * missing converter can be detected when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(WordDao::class, WordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WLocDao::class, WLocDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PCDao::class, PCDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SoundDao::class, SoundDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MorePicsDao::class, MorePicsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CtyDao::class, CtyDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set because no auto-migration specs are declared.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No automatic migrations exist for this schema, so the list is always empty.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each call returns the same WordDao instance, built on the first call; the accessors below work
   * the same way for their DAOs.
   */
  public override fun wordDao(): WordDao = _wordDao.value

  public override fun wordLDao(): WLocDao = _wLocDao.value

  public override fun pcDao(): PCDao = _pCDao.value

  public override fun soundDao(): SoundDao = _soundDao.value

  public override fun morepicsDao(): MorePicsDao = _morePicsDao.value

  public override fun ctyDao(): CtyDao = _ctyDao.value
}
