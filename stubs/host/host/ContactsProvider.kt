/*
 * Host stand-in: the device's Contacts provider (authority "com.android.contacts"), which Robolectric lacks.
 * Enough for contacts with a display name and a CUSTOM_RINGTONE, kept in an SQLite table.
 */
package host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract

class ContactsProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, custom_ringtone TEXT)")
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val (w, a) = where(uri, selection, args)
        return db.query("contacts", projection, w, a, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, db.insert("contacts", null, values))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val (w, a) = where(uri, selection, args)
        return db.update("contacts", values, w, a)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (w, a) = where(uri, selection, args)
        return db.delete("contacts", w, a)
    }

    /**
     * Gives the single-item type for every URI, including the directory URI. The device's provider
     * returns the directory type for that URI.
     */
    override fun getType(uri: Uri): String = ContactsContract.Contacts.CONTENT_ITEM_TYPE
}
