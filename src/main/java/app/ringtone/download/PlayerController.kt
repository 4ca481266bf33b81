package app.ringtone.download

import android.content.Context
import androidx.media3.common.Player

/**
 * The player side of a view model, driven by the screen's lifecycle (ViewModelLifecycleEffect).
 */
interface PlayerController {
    fun initPlayer(context: Context, playbackStateListener: Player.Listener)

    fun isPlaying(): Boolean

    fun createPlaybackListener(): Player.Listener

    fun setActive(isActive: Boolean)
}
