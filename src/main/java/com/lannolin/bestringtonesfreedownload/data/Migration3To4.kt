/*
 * Upgrades the Room ringtones database from version 3 to 4 by adding the bundled ringtones that
 * come after the first 230 in the source list. Rows are written through the database being
 * migrated, using only the columns that exist before version 7.
 */
package com.lannolin.bestringtonesfreedownload.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lannolin.bestringtonesfreedownload.BaseApplication

class Migration3To4: Migration(3,4){

    override fun migrate(database: SupportSQLiteDatabase) {
        // Runs inside the migration's transaction, so the rows are in before the version step
        // completes.
        insertAddedRingtones(database)
    }

    private fun insertAddedRingtones(database: SupportSQLiteDatabase) {
        val ringtones = RingtoneSource.getInstance().loadRingtones(BaseApplication.getInstance())
        // Removes entries 0 to 229 from the loaded list, so 250 loaded ringtones leave 20 to
        // insert; a list shorter than 230 makes subList throw, and the migration fails.
        ringtones.subList(0, 230).clear()
        // Written through the database being migrated; downloadId only comes with version 7.
        ringtones.forEach {
            database.insert("ringtones", SQLiteDatabase.CONFLICT_ABORT, ContentValues().apply {
                put("fileName", it.fileName)
                put("categoryName", it.categoryName)
                put("locationOriginal", it.locationOriginal)
                put("locationFileSystemRingtone", it.locationFileSystemRingtone)
                put("locationFileSystemNotification", it.locationFileSystemNotification)
                put("locationFileSystemAlarm", it.locationFileSystemAlarm)
                put("locationFileSystem", it.locationFileSystem)
                put("isRewarded", it.isRewarded)
                put("isFavorite", it.isFavorite)
            })
        }
    }
}
