/*
 * Declares the Room queries on ringtones: a bulk insert and a bulk update, a LiveData list of
 * every row, and a lookup by download id.
 */
package app.model

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/** Access to the `ringtones` table; RingtoneDaoImpl is its Room implementation. */
@Dao
interface RingtoneDao {
    @Insert
    fun insertAll(data: ArrayList<Ringtone>)

    @Update
    fun updateAll(ringtones: Array<Ringtone>)

    @Query("SELECT * FROM ringtones")
    fun getAll(): LiveData<List<Ringtone>>

    /**
     * Returns null when no row has this download id.
     */
    @Query("SELECT * FROM ringtones WHERE downloadId = :downloadId")
    fun queryByDownloadId(downloadId: Long): Ringtone?
}
