/*
 * Robolectric tests for RingtonesDB, the app's ringtone database. The first open fills a 255-row
 * catalogue, and a later open does not fill it again. A version-6 file keeps its rows and gains
 * downloadId. A version-5 file, which has no migration path, is filled again. Migration1To2 and
 * Migration2To3 rename particular rows. The database is a process-wide instance, so every test
 * ends by closing it and clearing its static field. Filling appears to finish after the test
 * thread has moved on, so counts are polled or read after a sleep.
 */
package com.lannolin.bestringtonesfreedownload.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import app.model.Migration1To2
import app.model.Migration2To3
import com.lannolin.bestringtonesfreedownload.BaseApplication
import com.lannolin.bestringtonesfreedownload.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RingtonesDBTest {
    /**
     * A getter rather than a stored value, so the application context is fetched on every use
     * instead of being kept from an earlier moment.
     */
    private val app get() = ApplicationProvider.getApplicationContext<BaseApplication>()

    /**
     * Runs after each test so that the next test opens its own database file rather than reusing
     * this one's instance.
     */
    @After fun closeDatabase() = resetInstance()

    /** Forgets the process-wide instance so that the next getDatabase opens the file again. */
    private fun resetInstance() {
        // The safe call skips the close when getDatabase returns null.
        RingtonesDB.getDatabase(app)?.close()
        // Clears the private static field by reflection; set gets a null receiver because the
        // field is static. If the field is renamed, getDeclaredField throws NoSuchFieldException
        // and every test fails in cleanup.
        RingtonesDB::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun query(sql: String): List<List<String?>> {
        // The !! fails the test at once if getDatabase returns null.
        val cursor = RingtonesDB.getDatabase(app)!!.openHelper.readableDatabase.query(sql)
        // Every cell is read with getString, so numbers come back as text. For example, count(*)
        // gives [["255"]].
        return cursor.use { c -> List(c.count) { c.moveToNext(); List(c.columnCount) { c.getString(it) } } }
    }

    /**
     * Polls up to 100 times, 50 ms apart, which is about 5 s, for the catalogue to reach 255 rows.
     * If it never does, it returns the last count so the assertion shows the real number.
     */
    private fun countWhenFilled(): Int {
        repeat(100) {
            val n = query("SELECT count(*) FROM ringtones")[0][0]!!.toInt()
            if (n >= 255) return n
            Thread.sleep(50)
        }
        return query("SELECT count(*) FROM ringtones")[0][0]!!.toInt()
    }

    @Test fun firstOpenFillsCatalogueOnceWithCategoriesAtBlockEdges() {
        assertEquals(255, countWhenFilled())
        // Each entry is the first or last id of a category block, so an off-by-one shift at any
        // boundary fails. Most blocks are 25 rows long, but 51..78 has 28 and 179..205 has 27.
        val edges = mapOf(
            1 to R.string.classical_ringtones, 25 to R.string.classical_ringtones,
            26 to R.string.app_name, 50 to R.string.app_name,
            51 to R.string.android_ringtones, 78 to R.string.android_ringtones,
            79 to R.string.message_ringtones, 103 to R.string.message_ringtones,
            104 to R.string.annoying_ringtones, 128 to R.string.annoying_ringtones,
            129 to R.string.flute_ringtones, 153 to R.string.flute_ringtones,
            154 to R.string.mobile_ringtones, 178 to R.string.mobile_ringtones,
            179 to R.string.cool_ringtones, 205 to R.string.cool_ringtones,
            206 to R.string.music_ringtones, 230 to R.string.music_ringtones,
            231 to R.string.beautiful_ringtones, 255 to R.string.beautiful_ringtones,
        )
        val categories = query("SELECT id, categoryName FROM ringtones").associate { it[0]!!.toInt() to it[1] }
        // Compares against the resource string, so the expected category text follows the test
        // locale.
        edges.forEach { (id, label) -> assertEquals("id $id", app.getString(label), categories[id]) }

        // Reopens from scratch. The 300 ms sleep gives any second fill time to run, so a count
        // still at 255 shows the catalogue is inserted only once.
        resetInstance()
        Thread.sleep(300)
        assertEquals(255, query("SELECT count(*) FROM ringtones")[0][0]!!.toInt())
    }

    /** A ringtones.db at [version] in the version-6 shape, with two rows of its own. */
    private fun oldFile(version: Int) {
        // mkdirs is needed because the databases directory may not exist yet when the file is
        // created directly.
        val file = app.getDatabasePath("ringtones.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `ringtones` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `locationOriginal` TEXT NOT NULL, `locationFileSystemRingtone` TEXT NOT NULL, `locationFileSystemNotification` TEXT NOT NULL, `locationFileSystemAlarm` TEXT NOT NULL, `locationFileSystem` TEXT NOT NULL, `isRewarded` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL)")
            for (name in listOf("Old One", "Old Two")) db.insert("ringtones", null, ContentValues().apply {
                put("fileName", name); put("categoryName", "c"); put("locationOriginal", "u")
                put("locationFileSystemRingtone", ""); put("locationFileSystemNotification", "")
                put("locationFileSystemAlarm", ""); put("locationFileSystem", "")
                put("isRewarded", 0); put("isFavorite", 1)
            })
            // Sets SQLite's user_version, which the open helper compares with its own version to
            // choose a migration or recreate the database.
            db.version = version
        }
    }

    @Test fun versionSixFileKeepsRowsAndGainsDownloadId() {
        oldFile(6)
        // All values come back as text. isFavorite "1" is the value inserted, and "-1" is the
        // downloadId each old row receives. Only these two rows are expected, so no catalogue is
        // added on top of them.
        assertEquals(
            listOf(listOf("Old One", "1", "-1"), listOf("Old Two", "1", "-1")),
            query("SELECT fileName, isFavorite, downloadId FROM ringtones ORDER BY id")
        )
    }

    @Test fun versionFiveFileWithoutMigrationPathIsFilledAgainOnce() {
        oldFile(5)
        assertEquals(255, countWhenFilled())
        Thread.sleep(300)
        // Exactly 255 rows shows that the two old rows do not remain alongside the refilled
        // catalogue.
        assertEquals(255, query("SELECT count(*) FROM ringtones")[0][0]!!.toInt())
    }

    @Test fun migrationsOneToTwoAndTwoToThreeRenameRows() {
        // name(null) opens a fresh in-memory database on every call. As a result, v2 starts from
        // the same 25 "old N" rows, not from the output of Migration1To2.
        fun openAt(version: Int): SupportSQLiteDatabase = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(app).name(null).callback(object : SupportSQLiteOpenHelper.Callback(version) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE ringtones (id INTEGER PRIMARY KEY, fileName TEXT)")
                    for (id in 1..25) db.execSQL("INSERT INTO ringtones VALUES (?, ?)", arrayOf<Any>(id, "old $id"))
                }
                // Empty because each in-memory database is created at its version and is never
                // upgraded.
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        ).writableDatabase
        fun names(db: SupportSQLiteDatabase) = db.query("SELECT id, fileName FROM ringtones").use { c ->
            buildMap { while (c.moveToNext()) put(c.getInt(0), c.getString(1)) }
        }

        val v1 = openAt(1)
        Migration1To2().migrate(v1)
        val after1 = names(v1)
        assertEquals("Mozart - Eine Kleine Nachtmusik", after1[4])
        // 24 of the 25 rows unchanged means Migration1To2 rewrites exactly one row, id 4.
        assertEquals(24, after1.count { it.value.startsWith("old ") })

        val v2 = openAt(2)
        Migration2To3().migrate(v2)
        val after2 = names(v2)
        assertEquals("Chopin - Nocturne Op. 9 No. 2", after2[11])
        assertEquals("Tchaikovsky -Dance of the Sugar Plum Fairy", after2[22])
        assertEquals("Schubert - Op. 114, V. Finale. Allegro giusto", after2[20])
        // 18 unchanged means Migration2To3 rewrites 7 of the 25 rows; three of them are checked
        // above.
        assertEquals(18, after2.count { it.value.startsWith("old ") })
    }
}
