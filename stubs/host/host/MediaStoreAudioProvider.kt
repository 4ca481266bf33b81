/*
 * Host stand-in: the MediaStore audio provider (authority "media") of a device, which Robolectric lacks.
 * Rows live in an SQLite table, files in a folder of the app's cache; tests and the start example register it.
 * As on a device, an inserted display name without its MIME type's extension gets it, in the name and the file.
 */
package host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File

class MediaStoreAudioProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private lateinit var folder: File

    override fun onCreate(): Boolean {
        folder = File(context!!.cacheDir, "media").apply { mkdirs() }
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, title TEXT, relative_path TEXT, " +
                "mime_type TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER, _data TEXT)"
        )
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val (w, a) = where(uri, selection, args)
        return db.query("audio", projection, w, a, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        // MediaStore keeps relative paths with a trailing slash
        row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)?.let { if (!it.endsWith("/")) row.put(MediaStore.MediaColumns.RELATIVE_PATH, "$it/") }
        val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
        val types = MimeTypeMap.getSingleton()
        val extension = types.getExtensionFromMimeType(row.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        if (name != null && extension != null && types.getMimeTypeFromExtension(name.substringAfterLast('.', "")) == null) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, "$name.$extension")
        }
        val id = db.insert("audio", null, row)
        val file = File(folder, "$id-${row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "audio"}")
        db.execSQL("UPDATE audio SET _data = ? WHERE _id = ?", arrayOf<Any>(file.path, id))
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val (w, a) = where(uri, selection, args)
        return db.update("audio", values, w, a)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (w, a) = where(uri, selection, args)
        db.query("audio", arrayOf("_data"), w, a, null, null, null).use { while (it.moveToNext()) File(it.getString(0)).delete() }
        return db.delete("audio", w, a)
    }

    override fun getType(uri: Uri): String? =
        db.query("audio", arrayOf("mime_type"), "_id=?", arrayOf(uri.lastPathSegment ?: ""), null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = db.query("audio", arrayOf("_data"), "_id=?", arrayOf(uri.lastPathSegment ?: ""), null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null } ?: throw java.io.FileNotFoundException(uri.toString())
        val file = File(path)
        if (mode == "r" && !file.exists()) throw java.io.FileNotFoundException(path)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }
}

/** The selection for the row of an item uri (.../<id>), or the given selection for a table uri; used by both host providers. */
internal fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String?, Array<out String>?> =
    if (uri.lastPathSegment?.toLongOrNull() == null) selection to args
    else ("_id=?" + (selection?.let { " AND ($it)" } ?: "")) to arrayOf(uri.lastPathSegment!!, *(args ?: emptyArray()))
