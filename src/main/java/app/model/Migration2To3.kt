/*
 * Room migration from schema version 2 to 3 that rewrites the fileName of seven ringtone rows,
 * each picked by id. The schema itself does not change. An id that matches no row updates nothing
 * and raises no error.
 */
package app.model

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration2To3 : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Each statement touches a different id, so the order of these updates does not change the
        // result.
        database.execSQL("UPDATE ringtones SET fileName ='Grieg - Peer Gynt Suite No.1' where id = 21")
        database.execSQL("UPDATE ringtones SET fileName ='Chopin - Nocturne Op. 9 No. 2' where id = 11")
        database.execSQL("UPDATE ringtones SET fileName ='Mozart - Symphony No. 40 in G minor, K. 550' where id = 16")
        database.execSQL("UPDATE ringtones SET fileName ='Mozart - Piano Sonata No. 13 In B Flat' where id = 17")
        database.execSQL("UPDATE ringtones SET fileName ='Pachelbel - Canon in D Major' where id = 18")
        database.execSQL("UPDATE ringtones SET fileName ='Tchaikovsky -Dance of the Sugar Plum Fairy' where id = 22")
        database.execSQL("UPDATE ringtones SET fileName ='Schubert - Op. 114, V. Finale. Allegro giusto' where id = 20")
    }
}
