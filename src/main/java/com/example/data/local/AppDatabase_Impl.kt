/*
 * Supplies the schema hooks Room calls for AppDatabase. The open delegate creates and drops the
 * two cache tables. On open it checks each table against an expected column layout and reports any
 * mismatch as a failed ValidationResult that carries both layouts. Both tables are registered with
 * the invalidation tracker so observed queries rerun when they change. The DAO is built lazily and
 * reused, its type converters are reported to Room, and no auto-migrations are declared.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

class AppDatabase_Impl : AppDatabase() {
  /**
   * Created on the first cacheDao() call and then reused; the default lazy is synchronized, so
   * concurrent first calls still share one instance.
   */
  private val _cacheDao: Lazy<CacheDao> = lazy {
      CacheDao_Impl(this)
  }


  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version must equal the @Database version; Room compares the first hash with the one
    // stored in room_master_table to tell whether the on-disk schema matches.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "b2f98d5f80e71e8ef8444f8602b9f996", "2006487cfcc802293bc4daa6ed9c13ed") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS keeps reruns harmless; Boolean fields are stored as INTEGER and every
        // column is NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `perfil_cache` (`id` TEXT NOT NULL, `isTitular` INTEGER NOT NULL, `nomeCompleto` TEXT NOT NULL, `cpfCnpj` TEXT NOT NULL, `codigoClienteOmie` INTEGER NOT NULL, `planoNome` TEXT NOT NULL, `limiteDependentes` INTEGER NOT NULL, `primeiroAcesso` INTEGER NOT NULL, `dependentesJson` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `faturas_cache` (`id` INTEGER NOT NULL, `bloqueado` INTEGER NOT NULL, `faturasAtrasadasJson` TEXT NOT NULL, `faturasAVencerJson` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Holds the identity hash in a single fixed row, and INSERT OR REPLACE keeps it to that
        // one row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b2f98d5f80e71e8ef8444f8602b9f996')")
      }

      // Drops only the entity tables, not room_master_table; the destructive fallback calls this
      // before createAllTables.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `perfil_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `faturas_cache`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Connects the invalidation tracker to this connection so Flow queries get change
      // notifications.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Column arguments are name, type, notNull, primary-key position, default value and origin.
      // Position 1 marks id as the only key column, and 0 marks the rest.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsPerfilCache: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPerfilCache.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfilCache.put("isTitular", TableInfo.Column("isTitular", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfilCache.put("nomeCompleto", TableInfo.Column("nomeCompleto", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfilCache.put("cpfCnpj", TableInfo.Column("cpfCnpj", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfilCache.put("codigoClienteOmie", TableInfo.Column("codigoClienteOmie", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfilCache.put("planoNome", TableInfo.Column("planoNome", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfilCache.put("limiteDependentes", TableInfo.Column("limiteDependentes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfilCache.put("primeiroAcesso", TableInfo.Column("primeiroAcesso", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfilCache.put("dependentesJson", TableInfo.Column("dependentesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPerfilCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPerfilCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPerfilCache: TableInfo = TableInfo("perfil_cache", _columnsPerfilCache,
            _foreignKeysPerfilCache, _indicesPerfilCache)
        val _existingPerfilCache: TableInfo = read(connection, "perfil_cache")
        // TableInfo equality compares columns, foreign keys and indices. An extra column on disk
        // or a type change, such as TEXT to INTEGER, fails the check. This early return skips the
        // faturas_cache check, and Room then rejects opening the database.
        if (!_infoPerfilCache.equals(_existingPerfilCache)) {
          return ValidationResult(false, """
              |perfil_cache(com.example.data.local.PerfilCacheEntity).
              | Expected:
              |""".trimMargin() + _infoPerfilCache + """
              |
              | Found:
              |""".trimMargin() + _existingPerfilCache)
        }
        val _columnsFaturasCache: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsFaturasCache.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFaturasCache.put("bloqueado", TableInfo.Column("bloqueado", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFaturasCache.put("faturasAtrasadasJson", TableInfo.Column("faturasAtrasadasJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFaturasCache.put("faturasAVencerJson", TableInfo.Column("faturasAVencerJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFaturasCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFaturasCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFaturasCache: TableInfo = TableInfo("faturas_cache", _columnsFaturasCache,
            _foreignKeysFaturasCache, _indicesFaturasCache)
        val _existingFaturasCache: TableInfo = read(connection, "faturas_cache")
        if (!_infoFaturasCache.equals(_existingFaturasCache)) {
          return ValidationResult(false, """
              |faturas_cache(com.example.data.local.FaturasCacheEntity).
              | Expected:
              |""".trimMargin() + _infoFaturasCache + """
              |
              | Found:
              |""".trimMargin() + _existingFaturasCache)
        }
        // Reached only when both tables match exactly.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The shadow-table and view maps are empty because the schema has no FTS tables or views; only
   * the two named tables are observed.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "perfil_cache",
        "faturas_cache")
  }

  /**
   * The false flag means no foreign-key handling is done while clearing, since neither table
   * declares foreign keys.
   */
  public override fun clearAllTables() {
    super.performClear(false, "perfil_cache", "faturas_cache")
  }

  /**
   * Ties CacheDao to the converter classes it needs so Room can check that the builder supplied
   * them.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(CacheDao::class, CacheDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty, so a version bump relies on the destructive fallback set in the builder.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the same lazily built instance.
   */
  public override fun cacheDao(): CacheDao = _cacheDao.value
}
