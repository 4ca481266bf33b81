package com.lannolin.bestringtonesfreedownload.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.model.RingtoneDao
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
public class RingtonesDB_Impl : RingtonesDB() {
  private val ringtoneDao: Lazy<RingtoneDao> = lazy {
    RingtoneDaoImpl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7, "0cbe7ccfd61a47d4c5389d96708c7b2d", "56343b6612e0516050cd16ea93c2db1f") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ringtones` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `locationOriginal` TEXT NOT NULL, `locationFileSystemRingtone` TEXT NOT NULL, `locationFileSystemNotification` TEXT NOT NULL, `locationFileSystemAlarm` TEXT NOT NULL, `locationFileSystem` TEXT NOT NULL, `isRewarded` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `downloadId` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0cbe7ccfd61a47d4c5389d96708c7b2d')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `ringtones`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsRingtones: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRingtones.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRingtones.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRingtones.put("categoryName", TableInfo.Column("categoryName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRingtones.put("locationOriginal", TableInfo.Column("locationOriginal", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRingtones.put("locationFileSystemRingtone", TableInfo.Column("locationFileSystemRingtone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRingtones.put("locationFileSystemNotification", TableInfo.Column("locationFileSystemNotification", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRingtones.put("locationFileSystemAlarm", TableInfo.Column("locationFileSystemAlarm", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRingtones.put("locationFileSystem", TableInfo.Column("locationFileSystem", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRingtones.put("isRewarded", TableInfo.Column("isRewarded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRingtones.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRingtones.put("downloadId", TableInfo.Column("downloadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRingtones: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesRingtones: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoRingtones: TableInfo = TableInfo("ringtones", _columnsRingtones, _foreignKeysRingtones, _indicesRingtones)
        val _existingRingtones: TableInfo = read(connection, "ringtones")
        if (!_infoRingtones.equals(_existingRingtones)) {
          return RoomOpenDelegate.ValidationResult(false, "ringtones(com.lannolin.bestringtonesfreedownload.data.Ringtone).\n Expected:\n" + _infoRingtones + "\n Found:\n" + _existingRingtones)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "ringtones")
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(RingtoneDao::class, RingtoneDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun clearAllTables() {
    super.performClear(false, "ringtones")
  }

  public override fun getRingtoneDao(): RingtoneDao = ringtoneDao.value
}
