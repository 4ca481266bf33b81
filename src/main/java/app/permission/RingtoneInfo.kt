package app.permission

import android.app.Activity
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.model.Ringtone

/**
 * What the editor shows of a ringtone: its file name as the title, and the artist tag of its
 * local copy (null when the copy has none or cannot be read).
 */
class RingtoneInfo(activity: Activity, ringtone: Ringtone) {
    val title: String? = ringtone.fileName
    val artist: String? = runCatching {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(activity, Uri.parse(ringtone.locationFileSystem))
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
        } finally {
            retriever.release()
        }
    }.getOrNull()
}
