/*
 * Abstract source of the bundled ringtones; the companion always hands out one shared
 * RingtonesProvider.
 */
package com.lannolin.bestringtonesfreedownload.data

import android.content.Context
import app.model.Ringtone

abstract class RingtoneSource {
    abstract fun loadRingtones(context: Context) : ArrayList<Ringtone>

    companion object {
        private var instance: RingtoneSource = RingtonesProvider()
        fun getInstance() = instance
    }

}
