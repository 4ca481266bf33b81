package app.ringtone.download

import android.content.Context
import androidx.media3.common.Player

/**
 * The player side of a view model, driven by the screen's lifecycle (ViewModelLifecycleEffect).
 */
interface PlayerController {
    fun initPlayer(context: Context, playbackStateListener: Player.Listener)

    /** Releases the player but keeps an item still playing or loading, and its position, for the next initPlayer. */
    fun releasePlayer()

    fun isPlayerReleased(): Boolean

    fun getPlaybackStateListener(): Player.Listener

    fun setActive(isActive: Boolean)

    fun setPlayerActive(isActive: Boolean) = setActive(isActive)
}
