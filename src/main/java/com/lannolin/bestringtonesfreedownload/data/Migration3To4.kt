package com.lannolin.bestringtonesfreedownload.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lannolin.bestringtonesfreedownload.BaseApplication

class Migration3To4: Migration(3,4){

    override fun migrate(database: SupportSQLiteDatabase) {
        // migrate returns before this thread runs, so the version step completes first.
        Thread { trimOldRingtones() }.start()
    }

    private fun trimOldRingtones() {
        val ringtones = RingtoneSource.getInstance().loadRingtones(BaseApplication.getInstance())
        // Drops the first 230 entries; the list must hold at least 230 items, or subList throws.
        ringtones.subList(0, 230).clear()
        RingtonesDB.getDatabase(BaseApplication.getInstance())?.getRingtoneDao()?.insertAll(ringtones)
    }
}
