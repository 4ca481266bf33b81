package app.permission

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import ji.v_2
import w5.b0_2
import w5.u_2

class MediaPlayerController {
    private var player: ExoPlayer? = null
    private var savedWindowIndex: Int = 0
    private var savedPosition: Long = 0
    private var mediaItem: u_2? = null
    private var playbackListener: b0_2.d_2? = null

    fun initPlayer(context: Context, playbackStateListener: b0_2.d_2) {
        // Does nothing while a player exists. releasePlayer must run first to rebuild it.
        if (player != null) return

        playbackListener = playbackStateListener
        player = ExoPlayer.b_2(context).f()

        player?.y(playbackStateListener)
        // Restores the item, window index and position kept by releasePlayer(true).
        mediaItem?.let {
            player?.C(v_2.e(it), savedWindowIndex, savedPosition)
            player?.j(true)
            player?.prepare()
        }
        Log.d("appdebug", "initPlayer: Media player INITIALIZED!")
    }

    fun isLoading() = player?.isLoading ?: false

    fun isReleased() = player == null

    fun isPlaying() = player?.isPlaying() ?: false

    fun playMedia(uri: Uri) {
        Log.d("appdebug", "play media withUri = $uri")

        // Kept even when no player exists, so a later initPlayer picks it up.
        mediaItem = u_2.b(uri)

        player?.f(mediaItem!!)
        player?.prepare()
        player?.j(true)
    }

    fun releasePlayer(rememberState: Boolean) {
        Log.d("appdebug", "ReleasePlayer: trying to release player $player withRemember State $rememberState")


        player?.let { exoPlayer ->
            if (rememberState) {
                savedPosition = exoPlayer.getCurrentPosition()
                savedWindowIndex = exoPlayer.I()
                mediaItem = exoPlayer.d()
            } else {
                savedWindowIndex = 0
                savedPosition = 0L
                mediaItem = null
            }
            exoPlayer.stop()

            playbackListener?.let { exoPlayer.B(it) }
            exoPlayer.release()
        }
        player = null
    }

    fun stopPlayback() = player?.let { it.stop() }
    fun stopPlayer() = player?.let { it.stop() }

}
