/*
 * Implements CacheDao over a RoomDatabase for two tables, perfil_cache and faturas_cache, writing
 * entity fields to columns by position and reading them back by column name. Saves go through the
 * two insert adapters built in init, each run inside a write transaction via performSuspending.
 * One-shot reads run on a read-only connection, while the Flow variants use createFlow so the same
 * query re-runs whenever its table changes. Every read prepares a statement, steps it at most once
 * and closes it in finally.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "DEPRECATION",
    "REDUNDANT_PROJECTION",
    "REMOVAL",
)
public class CacheDao_Impl(
  __db: RoomDatabase,
) : CacheDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every save; parameters are bound by index 1 to 9, so bind
   * must follow the column list in createQuery exactly.
   */
  private val __insertAdapterOfPerfilCacheEntity: EntityInsertAdapter<PerfilCacheEntity>

  private val __insertAdapterOfFaturasCacheEntity: EntityInsertAdapter<FaturasCacheEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPerfilCacheEntity = object : EntityInsertAdapter<PerfilCacheEntity>() {
      // INSERT OR REPLACE means saving a profile whose id already exists replaces that row instead
      // of failing, so repeated saves with the same id leave one row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `perfil_cache` (`id`,`isTitular`,`nomeCompleto`,`cpfCnpj`,`codigoClienteOmie`,`planoNome`,`limiteDependentes`,`primeiroAcesso`,`dependentesJson`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PerfilCacheEntity) {
        statement.bindText(1, entity.id)
        // Booleans are stored as 1 or 0; the read side turns any non-zero value back into true.
        val _tmp: Int = if (entity.isTitular) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindText(3, entity.nomeCompleto)
        statement.bindText(4, entity.cpfCnpj)
        statement.bindLong(5, entity.codigoClienteOmie)
        statement.bindText(6, entity.planoNome)
        // Widening Int to Long always fits; reads narrow it back with toInt, so for example 3 is
        // stored as 3L and read as 3.
        statement.bindLong(7, entity.limiteDependentes.toLong())
        val _tmp_1: Int = if (entity.primeiroAcesso) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        statement.bindText(9, entity.dependentesJson)
      }
    }
    this.__insertAdapterOfFaturasCacheEntity = object : EntityInsertAdapter<FaturasCacheEntity>() {
      // The entity's id defaults to 1, so saves that keep the default overwrite the single row
      // that the reads and clearFaturasStatus select by id = 1.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `faturas_cache` (`id`,`bloqueado`,`faturasAtrasadasJson`,`faturasAVencerJson`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FaturasCacheEntity) {
        statement.bindLong(1, entity.id.toLong())
        val _tmp: Int = if (entity.bloqueado) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindText(3, entity.faturasAtrasadasJson)
        statement.bindText(4, entity.faturasAVencerJson)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction (arguments false, true); the adapter
   * prepares the insert, binds the entity and executes it.
   */
  public override suspend fun savePerfil(perfil: PerfilCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPerfilCacheEntity.insert(_connection, perfil)
  }

  public override suspend fun saveFaturasStatus(status: FaturasCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFaturasCacheEntity.insert(_connection, status)
  }

  /**
   * The Flow runs the query on collection and again each time perfil_cache is reported changed,
   * emitting null while the table is empty.
   */
  public override fun getPerfilFlow(): Flow<PerfilCacheEntity?> {
    // LIMIT 1 has no ORDER BY, so if the table holds several profiles the query does not fix which
    // one is returned.
    val _sql: String = "SELECT * FROM perfil_cache LIMIT 1"
    return createFlow(__db, false, arrayOf("perfil_cache")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name in the SELECT * result, so the table's column order does
        // not matter; a missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsTitular: Int = getColumnIndexOrThrow(_stmt, "isTitular")
        val _columnIndexOfNomeCompleto: Int = getColumnIndexOrThrow(_stmt, "nomeCompleto")
        val _columnIndexOfCpfCnpj: Int = getColumnIndexOrThrow(_stmt, "cpfCnpj")
        val _columnIndexOfCodigoClienteOmie: Int = getColumnIndexOrThrow(_stmt, "codigoClienteOmie")
        val _columnIndexOfPlanoNome: Int = getColumnIndexOrThrow(_stmt, "planoNome")
        val _columnIndexOfLimiteDependentes: Int = getColumnIndexOrThrow(_stmt, "limiteDependentes")
        val _columnIndexOfPrimeiroAcesso: Int = getColumnIndexOrThrow(_stmt, "primeiroAcesso")
        val _columnIndexOfDependentesJson: Int = getColumnIndexOrThrow(_stmt, "dependentesJson")
        // step() returns true only when a row is available; with no row the result is null rather
        // than an error.
        val _result: PerfilCacheEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpIsTitular: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTitular).toInt()
          _tmpIsTitular = _tmp != 0
          val _tmpNomeCompleto: String
          _tmpNomeCompleto = _stmt.getText(_columnIndexOfNomeCompleto)
          val _tmpCpfCnpj: String
          _tmpCpfCnpj = _stmt.getText(_columnIndexOfCpfCnpj)
          val _tmpCodigoClienteOmie: Long
          _tmpCodigoClienteOmie = _stmt.getLong(_columnIndexOfCodigoClienteOmie)
          val _tmpPlanoNome: String
          _tmpPlanoNome = _stmt.getText(_columnIndexOfPlanoNome)
          val _tmpLimiteDependentes: Int
          _tmpLimiteDependentes = _stmt.getLong(_columnIndexOfLimiteDependentes).toInt()
          val _tmpPrimeiroAcesso: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPrimeiroAcesso).toInt()
          _tmpPrimeiroAcesso = _tmp_1 != 0
          val _tmpDependentesJson: String
          _tmpDependentesJson = _stmt.getText(_columnIndexOfDependentesJson)
          // Values are passed by position, so this order must match PerfilCacheEntity's
          // constructor parameters.
          _result = PerfilCacheEntity(_tmpId,_tmpIsTitular,_tmpNomeCompleto,_tmpCpfCnpj,_tmpCodigoClienteOmie,_tmpPlanoNome,_tmpLimiteDependentes,_tmpPrimeiroAcesso,_tmpDependentesJson)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a getter throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getPerfilFlow, but read once on a read-only connection without a transaction
   * (arguments true, false); a change to one mapping must be repeated in the other.
   */
  public override suspend fun getPerfil(): PerfilCacheEntity? {
    val _sql: String = "SELECT * FROM perfil_cache LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsTitular: Int = getColumnIndexOrThrow(_stmt, "isTitular")
        val _columnIndexOfNomeCompleto: Int = getColumnIndexOrThrow(_stmt, "nomeCompleto")
        val _columnIndexOfCpfCnpj: Int = getColumnIndexOrThrow(_stmt, "cpfCnpj")
        val _columnIndexOfCodigoClienteOmie: Int = getColumnIndexOrThrow(_stmt, "codigoClienteOmie")
        val _columnIndexOfPlanoNome: Int = getColumnIndexOrThrow(_stmt, "planoNome")
        val _columnIndexOfLimiteDependentes: Int = getColumnIndexOrThrow(_stmt, "limiteDependentes")
        val _columnIndexOfPrimeiroAcesso: Int = getColumnIndexOrThrow(_stmt, "primeiroAcesso")
        val _columnIndexOfDependentesJson: Int = getColumnIndexOrThrow(_stmt, "dependentesJson")
        val _result: PerfilCacheEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpIsTitular: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTitular).toInt()
          _tmpIsTitular = _tmp != 0
          val _tmpNomeCompleto: String
          _tmpNomeCompleto = _stmt.getText(_columnIndexOfNomeCompleto)
          val _tmpCpfCnpj: String
          _tmpCpfCnpj = _stmt.getText(_columnIndexOfCpfCnpj)
          val _tmpCodigoClienteOmie: Long
          _tmpCodigoClienteOmie = _stmt.getLong(_columnIndexOfCodigoClienteOmie)
          val _tmpPlanoNome: String
          _tmpPlanoNome = _stmt.getText(_columnIndexOfPlanoNome)
          val _tmpLimiteDependentes: Int
          _tmpLimiteDependentes = _stmt.getLong(_columnIndexOfLimiteDependentes).toInt()
          val _tmpPrimeiroAcesso: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPrimeiroAcesso).toInt()
          _tmpPrimeiroAcesso = _tmp_1 != 0
          val _tmpDependentesJson: String
          _tmpDependentesJson = _stmt.getText(_columnIndexOfDependentesJson)
          _result = PerfilCacheEntity(_tmpId,_tmpIsTitular,_tmpNomeCompleto,_tmpCpfCnpj,_tmpCodigoClienteOmie,_tmpPlanoNome,_tmpLimiteDependentes,_tmpPrimeiroAcesso,_tmpDependentesJson)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the row with id 1 each time faturas_cache changes; rows saved under any other id are
   * never seen by this query.
   */
  public override fun getFaturasStatusFlow(): Flow<FaturasCacheEntity?> {
    val _sql: String = "SELECT * FROM faturas_cache WHERE id = 1 LIMIT 1"
    return createFlow(__db, false, arrayOf("faturas_cache")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBloqueado: Int = getColumnIndexOrThrow(_stmt, "bloqueado")
        val _columnIndexOfFaturasAtrasadasJson: Int = getColumnIndexOrThrow(_stmt,
            "faturasAtrasadasJson")
        val _columnIndexOfFaturasAVencerJson: Int = getColumnIndexOrThrow(_stmt,
            "faturasAVencerJson")
        val _result: FaturasCacheEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The id comes back as a Long and is narrowed to Int to match the entity field.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBloqueado: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfBloqueado).toInt()
          _tmpBloqueado = _tmp != 0
          val _tmpFaturasAtrasadasJson: String
          _tmpFaturasAtrasadasJson = _stmt.getText(_columnIndexOfFaturasAtrasadasJson)
          val _tmpFaturasAVencerJson: String
          _tmpFaturasAVencerJson = _stmt.getText(_columnIndexOfFaturasAVencerJson)
          _result = FaturasCacheEntity(_tmpId,_tmpBloqueado,_tmpFaturasAtrasadasJson,_tmpFaturasAVencerJson)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the id 1 row on a read-only connection, using the same column mapping as
   * getFaturasStatusFlow.
   */
  public override suspend fun getFaturasStatus(): FaturasCacheEntity? {
    val _sql: String = "SELECT * FROM faturas_cache WHERE id = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBloqueado: Int = getColumnIndexOrThrow(_stmt, "bloqueado")
        val _columnIndexOfFaturasAtrasadasJson: Int = getColumnIndexOrThrow(_stmt,
            "faturasAtrasadasJson")
        val _columnIndexOfFaturasAVencerJson: Int = getColumnIndexOrThrow(_stmt,
            "faturasAVencerJson")
        val _result: FaturasCacheEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBloqueado: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfBloqueado).toInt()
          _tmpBloqueado = _tmp != 0
          val _tmpFaturasAtrasadasJson: String
          _tmpFaturasAtrasadasJson = _stmt.getText(_columnIndexOfFaturasAtrasadasJson)
          val _tmpFaturasAVencerJson: String
          _tmpFaturasAVencerJson = _stmt.getText(_columnIndexOfFaturasAVencerJson)
          _result = FaturasCacheEntity(_tmpId,_tmpBloqueado,_tmpFaturasAtrasadasJson,_tmpFaturasAVencerJson)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in perfil_cache inside a write transaction; active collectors of
   * getPerfilFlow then receive null.
   */
  public override suspend fun clearPerfil() {
    val _sql: String = "DELETE FROM perfil_cache"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE yields no result rows, so one step() executes it and its return value is not
        // needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearFaturasStatus() {
    // Removes only the id 1 row, the one both faturas reads select; collectors of
    // getFaturasStatusFlow then receive null.
    val _sql: String = "DELETE FROM faturas_cache WHERE id = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM perfil_cache"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column this class touches is bound and read directly as text or integer,
     * so no TypeConverter is needed here.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
