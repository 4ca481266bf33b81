package app.model

/**
 * Rewrites only the fileName of the row with id 4.
 */
class Migration1To2 : a9.a_2(1, 2) {
    override fun b(database: h9.d_2) {
        database.execSQL("UPDATE ringtones SET fileName ='Mozart - Eine Kleine Nachtmusik' where id = 4")
    }
}
