/*
 * Room migration from schema version 6 to 7 that adds a non-null downloadId column, setting it to
 * -1 in existing rows.
 */
package app.model

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration6To7 : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE ringtones ADD COLUMN downloadId INTEGER DEFAULT -1 NOT NULL")
    }
}
