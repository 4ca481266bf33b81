/*
 * Defines the version 7 Room database for the ringtones table and hands out one instance, built on
 * the first getDatabase call. The builder registers steps 1 to 2, 2 to 3, 3 to 4 and 6 to 7. A
 * file whose version has no chain of steps to 7, such as 4 or 5, has its tables dropped and
 * rebuilt. After creation or such a rebuild, PrefillCallback inserts the bundled ringtones on its
 * own thread.
 */
package com.lannolin.bestringtonesfreedownload.data

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.model.Migration1To2
import app.model.Migration2To3
import app.model.Migration6To7
import app.model.Ringtone
import app.model.RingtoneDao

@Database(
    entities = [Ringtone::class],
    version = 7
)
abstract class RingtonesDB : RoomDatabase() {

    abstract fun getRingtoneDao(): RingtoneDao

    companion object {

        private var instance: RingtonesDB? = null

        val TAG = RingtonesDB::class.java.simpleName
        /**
         * Only migration1To2 becomes a static Java field; the other migrations are reached through
         * companion getters.
         */
        @JvmField
        val migration1To2 = Migration1To2()
        val migration2To3 = Migration2To3()
        val migration3To4 = Migration3To4()
        val migration6To7 = Migration6To7()

        private fun buildDatabase(context: Context): RingtonesDB {
            // Room chains the registered steps to bring an older file up to version 7.
            return Room.databaseBuilder(
                context,
                RingtonesDB::class.java,
                "ringtones.db",
            )
                .addCallback(PrefillCallback(context))
                .addMigrations(migration1To2)
                .addMigrations(migration2To3)
                .addMigrations(migration3To4)
                .addMigrations(migration6To7)
                .fallbackToDestructiveMigration(dropAllTables = true)
                .build()
        }

        fun getDatabase(context: Context): RingtonesDB? {
            // Later calls return the first instance, whatever context they pass.
            if (instance == null) instance = buildDatabase(context)
            return instance
        }

        /**
         * Fills the table with the bundled ringtones on a background thread.
         */
        class PrefillCallback(private val context: Context) : RoomDatabase.Callback() {

            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // The rows are inserted after onCreate returns, so an early reader can see an
                // empty table.
                Thread {
                    val ringtones = RingtoneSource.getInstance().loadRingtones(context)
                    getDatabase(context)?.getRingtoneDao()?.insertAll(ringtones)
                    Log.d(TAG, "DB was pre-filled successfully: ${ringtones.size}")
                }.start()
            }

            /** A file with no migration path to this version is emptied; it is filled again as on a first open. */
            override fun onDestructiveMigration(db: SupportSQLiteDatabase) = onCreate(db)

        }
    }
}
