/*
 * Ringtone record holding its names, several file locations, reward and favorite flags, a download
 * id and a playback state, made Parcelable so it can pass between Android components.
 * writeToParcel and RingtoneCreator must read and write the fields in the same order, and CREATOR
 * exposes the creator to the platform.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import app.permission.PlaybackState

data class Ringtone(
    var id: Int = 0,

    var fileName: String = "",

    var categoryName: String = "",

    var locationOriginal: String = "",

    var locationFileSystemRingtone: String = "",

    var locationFileSystemNotification: String = "",

    var locationFileSystemAlarm: String = "",

    var locationFileSystem: String = "",

    var isRewarded: Boolean = false,

    var isFavorite: Boolean = false,

    var downloadId: Long = -1,

    var status: PlaybackState = PlaybackState.STOPPED
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(fileName)
        dest.writeString(categoryName)
        dest.writeString(locationOriginal)
        dest.writeString(locationFileSystemRingtone)
        dest.writeString(locationFileSystemNotification)
        dest.writeString(locationFileSystemAlarm)
        dest.writeString(locationFileSystem)
        // Booleans travel as the ints 1 or 0, and the reader treats any non-zero value as true.
        dest.writeInt(if (isRewarded) 1 else 0)
        dest.writeInt(if (isFavorite) 1 else 0)
        // The default of -1 equals the column default added by the 6-to-7 migration.
        dest.writeLong(this.downloadId)
        // The status is written as its enum constant name, so renaming a PlaybackState constant
        // breaks reading parcels written under the old name.
        dest.writeString(status.name)
    }

    class RingtoneCreator : Parcelable.Creator<Ringtone> {
        override fun createFromParcel(source: Parcel): Ringtone {
            return Ringtone(
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readLong(),
                PlaybackState.valueOf(source.readString()!!)
            )
        }
        override fun newArray(size: Int): Array<Ringtone?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Ringtone> = RingtoneCreator()
    }
}
