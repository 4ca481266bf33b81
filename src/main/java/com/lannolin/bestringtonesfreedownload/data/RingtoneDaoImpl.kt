package com.lannolin.bestringtonesfreedownload.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import androidx.lifecycle.LiveData
import app.model.Ringtone
import app.model.RingtoneDao
import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
public class RingtoneDaoImpl(
  __db: RoomDatabase,
) : RingtoneDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfRingtone: EntityInsertAdapter<Ringtone>

  private val __updateAdapterOfRingtone: EntityDeleteOrUpdateAdapter<Ringtone>

  init {
    this.__db = __db
    this.__insertAdapterOfRingtone = object : EntityInsertAdapter<Ringtone>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `ringtones` (`id`,`fileName`,`categoryName`,`locationOriginal`,`locationFileSystemRingtone`,`locationFileSystemNotification`,`locationFileSystemAlarm`,`locationFileSystem`,`isRewarded`,`isFavorite`,`downloadId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Ringtone) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.fileName)
        statement.bindText(3, entity.categoryName)
        statement.bindText(4, entity.locationOriginal)
        statement.bindText(5, entity.locationFileSystemRingtone)
        statement.bindText(6, entity.locationFileSystemNotification)
        statement.bindText(7, entity.locationFileSystemAlarm)
        statement.bindText(8, entity.locationFileSystem)
        val _tmp: Int = if (entity.isRewarded) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        statement.bindLong(11, entity.downloadId)
      }
    }
    this.__updateAdapterOfRingtone = object : EntityDeleteOrUpdateAdapter<Ringtone>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `ringtones` SET `id` = ?,`fileName` = ?,`categoryName` = ?,`locationOriginal` = ?,`locationFileSystemRingtone` = ?,`locationFileSystemNotification` = ?,`locationFileSystemAlarm` = ?,`locationFileSystem` = ?,`isRewarded` = ?,`isFavorite` = ?,`downloadId` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Ringtone) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.fileName)
        statement.bindText(3, entity.categoryName)
        statement.bindText(4, entity.locationOriginal)
        statement.bindText(5, entity.locationFileSystemRingtone)
        statement.bindText(6, entity.locationFileSystemNotification)
        statement.bindText(7, entity.locationFileSystemAlarm)
        statement.bindText(8, entity.locationFileSystem)
        val _tmp: Int = if (entity.isRewarded) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        statement.bindLong(11, entity.downloadId)
        statement.bindLong(12, entity.id.toLong())
      }
    }
  }

  public override fun insertAll(data: ArrayList<Ringtone>): Unit {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfRingtone.insert(_connection, data)
    }
  }

  public override fun updateAll(ringtones: Array<Ringtone>): Unit {
    performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfRingtone.handleMultiple(_connection, ringtones)
    }
  }

  public override fun getAll(): LiveData<List<Ringtone>> {
    val _sql: String = "SELECT * FROM ringtones"
    return __db.invalidationTracker.createLiveData(arrayOf("ringtones"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfLocationOriginal: Int = getColumnIndexOrThrow(_stmt, "locationOriginal")
        val _columnIndexOfLocationFileSystemRingtone: Int = getColumnIndexOrThrow(_stmt, "locationFileSystemRingtone")
        val _columnIndexOfLocationFileSystemNotification: Int = getColumnIndexOrThrow(_stmt, "locationFileSystemNotification")
        val _columnIndexOfLocationFileSystemAlarm: Int = getColumnIndexOrThrow(_stmt, "locationFileSystemAlarm")
        val _columnIndexOfLocationFileSystem: Int = getColumnIndexOrThrow(_stmt, "locationFileSystem")
        val _columnIndexOfIsRewarded: Int = getColumnIndexOrThrow(_stmt, "isRewarded")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _result: MutableList<Ringtone> = ArrayList<Ringtone>()
        while (_stmt.step()) {
          val _item: Ringtone
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpLocationOriginal: String
          _tmpLocationOriginal = _stmt.getText(_columnIndexOfLocationOriginal)
          val _tmpLocationFileSystemRingtone: String
          _tmpLocationFileSystemRingtone = _stmt.getText(_columnIndexOfLocationFileSystemRingtone)
          val _tmpLocationFileSystemNotification: String
          _tmpLocationFileSystemNotification = _stmt.getText(_columnIndexOfLocationFileSystemNotification)
          val _tmpLocationFileSystemAlarm: String
          _tmpLocationFileSystemAlarm = _stmt.getText(_columnIndexOfLocationFileSystemAlarm)
          val _tmpLocationFileSystem: String
          _tmpLocationFileSystem = _stmt.getText(_columnIndexOfLocationFileSystem)
          val _tmpIsRewarded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRewarded).toInt()
          _tmpIsRewarded = _tmp != 0
          val _tmpIsFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_1 != 0
          val _tmpDownloadId: Long
          _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          _item = Ringtone()
          _item.id = _tmpId
          _item.fileName = _tmpFileName
          _item.categoryName = _tmpCategoryName
          _item.locationOriginal = _tmpLocationOriginal
          _item.locationFileSystemRingtone = _tmpLocationFileSystemRingtone
          _item.locationFileSystemNotification = _tmpLocationFileSystemNotification
          _item.locationFileSystemAlarm = _tmpLocationFileSystemAlarm
          _item.locationFileSystem = _tmpLocationFileSystem
          _item.isRewarded = _tmpIsRewarded
          _item.isFavorite = _tmpIsFavorite
          _item.downloadId = _tmpDownloadId
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun queryByDownloadId(downloadId: Long): Ringtone? {
    val _sql: String = "SELECT * FROM ringtones WHERE downloadId = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, downloadId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfLocationOriginal: Int = getColumnIndexOrThrow(_stmt, "locationOriginal")
        val _columnIndexOfLocationFileSystemRingtone: Int = getColumnIndexOrThrow(_stmt, "locationFileSystemRingtone")
        val _columnIndexOfLocationFileSystemNotification: Int = getColumnIndexOrThrow(_stmt, "locationFileSystemNotification")
        val _columnIndexOfLocationFileSystemAlarm: Int = getColumnIndexOrThrow(_stmt, "locationFileSystemAlarm")
        val _columnIndexOfLocationFileSystem: Int = getColumnIndexOrThrow(_stmt, "locationFileSystem")
        val _columnIndexOfIsRewarded: Int = getColumnIndexOrThrow(_stmt, "isRewarded")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfDownloadId: Int = getColumnIndexOrThrow(_stmt, "downloadId")
        val _result: Ringtone?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpLocationOriginal: String
          _tmpLocationOriginal = _stmt.getText(_columnIndexOfLocationOriginal)
          val _tmpLocationFileSystemRingtone: String
          _tmpLocationFileSystemRingtone = _stmt.getText(_columnIndexOfLocationFileSystemRingtone)
          val _tmpLocationFileSystemNotification: String
          _tmpLocationFileSystemNotification = _stmt.getText(_columnIndexOfLocationFileSystemNotification)
          val _tmpLocationFileSystemAlarm: String
          _tmpLocationFileSystemAlarm = _stmt.getText(_columnIndexOfLocationFileSystemAlarm)
          val _tmpLocationFileSystem: String
          _tmpLocationFileSystem = _stmt.getText(_columnIndexOfLocationFileSystem)
          val _tmpIsRewarded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRewarded).toInt()
          _tmpIsRewarded = _tmp != 0
          val _tmpIsFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_1 != 0
          val _tmpDownloadId: Long
          _tmpDownloadId = _stmt.getLong(_columnIndexOfDownloadId)
          val _item = Ringtone()
          _item.id = _tmpId
          _item.fileName = _tmpFileName
          _item.categoryName = _tmpCategoryName
          _item.locationOriginal = _tmpLocationOriginal
          _item.locationFileSystemRingtone = _tmpLocationFileSystemRingtone
          _item.locationFileSystemNotification = _tmpLocationFileSystemNotification
          _item.locationFileSystemAlarm = _tmpLocationFileSystemAlarm
          _item.locationFileSystem = _tmpLocationFileSystem
          _item.isRewarded = _tmpIsRewarded
          _item.isFavorite = _tmpIsFavorite
          _item.downloadId = _tmpDownloadId
          _result = _item
        } else {
          _result = null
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
