package app.model

class Migration6To7 : a9.a_2(6, 7) {
    override fun b(database: h9.d_2) {
        // SQLite needs a non-null default here so existing rows get -1. This matches
        // Ringtone.downloadId's default.
        database.execSQL("ALTER TABLE ringtones ADD COLUMN downloadId INTEGER DEFAULT -1 NOT NULL")
    }
}
