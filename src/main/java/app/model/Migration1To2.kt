/*
 * Room migration from schema version 1 to 2 that rewrites the fileName of the ringtone row with id
 * 4.
 */
package app.model

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration1To2 : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("UPDATE ringtones SET fileName ='Mozart - Eine Kleine Nachtmusik' where id = 4")
    }
}
