/*
 * Manages at most one ExoPlayer at a time, and a null player means released. playMedia records the
 * media item even while no player exists. releasePlayer can save the item, its index and the
 * position, so the next initPlayer rebuilds the player, reloads that item at the saved point and
 * starts it. The listener given to initPlayer is kept so that releasePlayer can detach it before
 * releasing.
 */
package app.permission

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class MediaPlayerController {
    private var player: ExoPlayer? = null
    private var savedWindowIndex: Int = 0
    private var savedPosition: Long = 0
    private var mediaItem: MediaItem? = null
    private var playbackListener: Player.Listener? = null

    fun initPlayer(context: Context, playbackStateListener: Player.Listener) {
        // A second call while a player exists keeps the old player and ignores the new listener.
        if (player != null) return

        playbackListener = playbackStateListener
        player = ExoPlayer.Builder(context).build()

        player?.addListener(playbackStateListener)
        mediaItem?.let {
            // Resumes at the saved item index and position, which are 0 and 0 before any release
            // or after a release without rememberState.
            player?.setMediaItems(listOf(it), savedWindowIndex, savedPosition)
            player?.setPlayWhenReady(true)
            player?.prepare()
        }
        Log.d("appdebug", "initPlayer: Media player INITIALIZED!")
    }

    fun isLoading() = player?.isLoading ?: false

    fun isReleased() = player == null

    fun isPlaying() = player?.isPlaying() ?: false

    fun playMedia(uri: Uri) {
        Log.d("appdebug", "play media withUri = $uri")

        mediaItem = MediaItem.fromUri(uri)

        // mediaItem was assigned on the line above, so !! cannot throw here; with no player the
        // item waits for the next initPlayer.
        player?.setMediaItem(mediaItem!!)
        player?.prepare()
        player?.setPlayWhenReady(true)
    }

    fun releasePlayer(rememberState: Boolean) {
        Log.d("appdebug", "ReleasePlayer: trying to release player $player withRemember State $rememberState")


        player?.let { exoPlayer ->
            if (rememberState) {
                savedPosition = exoPlayer.getCurrentPosition()
                savedWindowIndex = exoPlayer.getCurrentMediaItemIndex()
                mediaItem = exoPlayer.getCurrentMediaItem()
            } else {
                savedWindowIndex = 0
                savedPosition = 0L
                mediaItem = null
            }
            exoPlayer.stop()

            playbackListener?.let { exoPlayer.removeListener(it) }
            exoPlayer.release()
        }
        // Set to null even when player already was, so isReleased() reports true after any call.
        player = null
    }

    fun stopPlayback() = player?.let { it.stop() }
    fun stopPlayer() = player?.let { it.stop() }

}
